// Stand-in for the host IDE's API: factories and adapters of promises.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;

public final class Promises {
  public static <T> Promise<T> resolvedPromise() {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(null);
    return promise;
  }

  public static CompletableFuture<Void> asCompletableFuture(Promise<?> promise) {
    CompletableFuture<Void> result = new CompletableFuture<>();
    promise.onSuccess(value -> result.complete(null)).onError(result::completeExceptionally);
    return result;
  }
}
