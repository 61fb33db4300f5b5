/*
 * Base for parsers that turn an InputStream into a T. The constructor stores the connection
 * manager and starts the four public request descriptors at null for subclasses to fill.
 */
package com.apptimize;

import java.io.InputStream;

abstract class StreamParser<T>
{
    // Parse input stream into a value.
    public abstract T parseStream(final InputStream inputStream);

    public String requestId;
    public String contentType;
    public String name;
    public String value;

    final ConnectionManager connectionManager;

    StreamParser(final ConnectionManager connectionManager)
    {
        this.connectionManager = connectionManager;
        requestId = null;
        contentType = null;
        name = null;
        value = null;
    }
}
