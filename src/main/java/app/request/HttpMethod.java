/*
 * Lists three request methods: GET, POST and DELETE.
 */
package app.request;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
