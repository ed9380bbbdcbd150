/*
 * Sends a single-file upload through Volley by building the whole multipart body in memory. The
 * constructor fixes a boundary and a 30-second, no-retry policy; getBodyContentType advertises
 * that boundary, and getBody writes the text parts, then the file part, then the closing marker.
 * The reply is decoded as UTF-8 in parseNetworkResponse and handed to the listener in
 * deliverResponse.
 */
package com.zalsabex.tourguider.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POSTs one file, plus optional text fields, as multipart/form-data and delivers the response body
 * as a UTF-8 string. The file goes out as image/jpeg under the given part name.
 */
public class MultipartRequest extends Request<String> {

    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String FILE_CONTENT_TYPE = "image/jpeg";
    // uploads take longer than the default 2.5 s, and a POST is not retried
    private static final int TIMEOUT_MS = 30 * 1000;

    private final Response.Listener<String> mListener;
    private final String mPartName;
    private final File mFile;
    private final Map<String, String> mParams;
    /**
     * Shared by the Content-Type header and every part delimiter, so it is made once per request
     * and never changed.
     */
    private final String mBoundary;

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            String partName, File file, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mPartName = partName;
        mFile = file;
        mParams = params;
        // The time stamp makes the delimiter differ between requests; it must not occur anywhere
        // inside the file bytes.
        mBoundary = "----TourGuiderBoundary" + System.currentTimeMillis();
        // Zero retries with a 30000 ms timeout, so DEFAULT_BACKOFF_MULT has no effect here.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // text parts
            if (mParams != null) {
                // Each text part is --boundary, its headers, a blank line, then the value; a null
                // value is sent as an empty string.
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    writeString(bos, TWO_HYPHENS + mBoundary + LINE_END);
                    writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeString(bos, "Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                    writeString(bos, LINE_END);
                    writeString(bos, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }

            // file part
            if (mFile != null) {
                writeString(bos, TWO_HYPHENS + mBoundary + LINE_END);
                // The filename comes from the file's own name, while the field name is the
                // caller's part name.
                writeString(bos, "Content-Disposition: form-data; name=\"" + mPartName
                        + "\"; filename=\"" + mFile.getName() + "\"" + LINE_END);
                writeString(bos, "Content-Type: " + FILE_CONTENT_TYPE + LINE_END);
                writeString(bos, LINE_END);
                // The whole file is copied into the buffer, so memory use grows with file size.
                writeFile(bos, mFile);
                writeString(bos, LINE_END);
            }

            // closing boundary
            writeString(bos, TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            VolleyLog.e("fail to build multipart body: %s", e.getMessage());
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform charset; UTF-8 is a charset every Java platform must
            // support, so this branch is not expected to run.
            parsed = new String(response.data);
        }
        // Cache headers from the response are kept so Volley can apply its normal caching.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private void writeString(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(CHARSET));
    }

    private void writeFile(ByteArrayOutputStream bos, File file) throws IOException {
        // The stream is closed in finally even when a read throws, and the exception still
        // propagates to getBody.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
    }
}
