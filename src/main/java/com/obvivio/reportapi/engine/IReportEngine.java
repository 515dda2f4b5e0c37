package com.obvivio.reportapi.engine;

/**
 * The report engine a task is made for.
 */
public interface IReportEngine
{
}
