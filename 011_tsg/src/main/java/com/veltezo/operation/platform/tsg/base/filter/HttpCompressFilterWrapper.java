package com.veltezo.operation.platform.tsg.base.filter;

import com.veltezo.operation.platform.tsg.base.core.utils.ClientCompressFactory;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * The request with its body decompressed (compress type as in ClientCompressFactory).
 */
public class HttpCompressFilterWrapper extends LogPostInterceptorWrapper {

    public HttpCompressFilterWrapper(HttpServletRequest request, int compressType) throws IOException {
        // The raw body is Base64-decoded and decompressed, so the handler and getContentLength see
        // the decompressed bytes.
        super(request, ClientCompressFactory.getCompressUtils(compressType).decompress(readBody(request)));
    }
}
