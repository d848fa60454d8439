package ixrano.platform6.modules.system.sysfileupload.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtils
{
    /**
     * Copies everything from in to out.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out) throws IOException
    {
        // Reads until end of stream. Neither stream is closed or flushed.
        return in.transferTo(out);
    }
}
