/* Stand-in for the maker's library (org.zenritec.commons): a REST answer that Jackson writes. */
package org.zenritec.commons.web.model;

public class RestResult<T> {

    private boolean success;
    private int statusCode;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public static <T> RestResultBuilder<T> builder() {
        return new RestResultBuilder<>();
    }

    public static class RestResultBuilder<T> {

        private final RestResult<T> result = new RestResult<>();

        public RestResultBuilder<T> withSuccess(boolean success) {
            result.success = success;
            return this;
        }

        public RestResultBuilder<T> withStatusCode(int statusCode) {
            result.statusCode = statusCode;
            return this;
        }

        public RestResultBuilder<T> withMsg(String msg) {
            result.msg = msg;
            return this;
        }

        public RestResultBuilder<T> withData(T data) {
            result.data = data;
            return this;
        }

        public RestResult<T> build() {
            return result;
        }
    }
}
