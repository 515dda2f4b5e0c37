package com.obvivio.reportapi.engine.birt;

/**
 * The kind of a BIRT file: a report, or a datamart.
 */
public enum BIRTReportType
{
	REPORT, DATAMART;

	/**
	 * @param fileType the extension of the file
	 * @return DATAMART for a datamart data file or design, REPORT for any other file
	 */
	public static BIRTReportType fromFileType( String fileType )
	{
		// Case is ignored, and a null or unknown extension gives REPORT.
		return "data".equalsIgnoreCase( fileType ) || "datadesign".equalsIgnoreCase( fileType )
				? DATAMART : REPORT;
	}
}
