package ixrano.platform6.msystem;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A multipart/form-data body as a browser sends it, so that the console's own multipart resolver parses it
 */
public class MultipartBody
{
    /**
     * The delimiter appears in the body only as a line after "--", so it must not occur inside any
     * field value or file.
     */
    private static final String BOUNDARY = "----console-test";

    /** The request with one file field (none when fileField is null) and the given name/value pairs */
    public static MockHttpServletRequestBuilder with(MockHttpServletRequestBuilder post, String fileField, byte[] file, String... fields)
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Fields come as name/value pairs; an odd count throws on the last name.
        for (int i = 0; i < fields.length; i += 2)
        {
            body.writeBytes(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        if (fileField != null)
        {
            // An empty file gets an empty filename, the way a browser sends an unpicked file
            // input.
            body.writeBytes(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + (file.length == 0 ? "" : "f") + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.writeBytes(file);
            body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter ends in "--"; without it the resolver would not find the end of
        // the last part.
        body.writeBytes(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return post.contentType("multipart/form-data; boundary=" + BOUNDARY).content(body.toByteArray());
    }
}
