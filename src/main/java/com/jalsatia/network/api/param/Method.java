/*
 * Lists the four HTTP request methods: GET, HEAD, PUT and POST.
 */
package com.jalsatia.network.api.param;

/**
 * @Description： 接口请求方式
 */
public enum Method {
    GET,
    HEAD,
    PUT,
    POST;
}
