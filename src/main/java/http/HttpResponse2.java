/*
 * Immutable result of HttpClient2.post. On 200 the status is "OK" and the message is null; on any
 * other code both may be null.
 */
package http;

/** An HTTP answer: its code and, for an error, the error's status and message. */
public class HttpResponse2 {
    public final int statusCode;
    public final String status;
    public final String message;

    public HttpResponse2(int statusCode, String status, String message) {
        this.statusCode = statusCode;
        this.status = status;
        this.message = message;
    }
}
