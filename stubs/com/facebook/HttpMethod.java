// Stand-in for Facebook Graph's request methods (a sign-in service, not rebuilt).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
