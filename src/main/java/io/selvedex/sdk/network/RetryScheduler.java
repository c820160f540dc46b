package io.selvedex.sdk.network;

/**
 * Runs a request on the calling thread and reports the outcome once to the listener.
 */
public final class RetryScheduler {
    public interface ResponseListener {
        void onSuccess(String body, int code);

        void onFailure(int code);
    }

    public static final int MAX_ATTEMPTS = 3;
    public static final long RETRY_DELAY_MS = 1000;

    public final ResponseListener listener;

    public RetryScheduler(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Up to MAX_ATTEMPTS tries, waiting RETRY_DELAY_MS longer after each; a 4xx answer is not
     * retried.
     */
    public void handleResponse(ApiRequest request) {
        send(request, MAX_ATTEMPTS);
    }

    /**
     * A single try, for callers that keep and resend the data themselves.
     */
    public void handleResponseSimple(ApiRequest request) {
        send(request, 1);
    }

    private void send(ApiRequest request, int attempts) {
        int code = -1;
        for (int attempt = 1; attempt <= attempts; attempt++) {
            code = request.execute();
            if (code >= 200 && code < 300) {
                listener.onSuccess(request.responseBody, code);
                return;
            }
            if (code >= 400 && code < 500 || attempt == attempts) {
                break;
            }
            try {
                Thread.sleep(RETRY_DELAY_MS * attempt);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        listener.onFailure(code);
    }
}
