package com.obvivio.reportapi.engine;

/**
 * The context of the report engine manager that a task runs in.
 */
public interface IJREMContext
{
}
