// Stand-in for the host IDE's API: a promise that is resolved by calling setResult or setError; handlers added
// after that run at once.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

public class AsyncPromise<T> implements Promise<T> {
  final CompletableFuture<T> future = new CompletableFuture<>();

  public void setResult(T result) {
    future.complete(result);
  }

  public void setError(Throwable error) {
    future.completeExceptionally(error);
  }

  public <R> Promise<R> then(Function<? super T, ? extends R> done) {
    AsyncPromise<R> result = new AsyncPromise<>();
    future.whenComplete((value, error) -> {
      if (error != null) {
        result.setError(error);
        return;
      }
      try {
        result.setResult(done.apply(value));
      }
      catch (Throwable e) {
        result.setError(e);
      }
    });
    return result;
  }

  public Promise<T> onSuccess(Consumer<? super T> handler) {
    future.thenAccept(handler);
    return this;
  }

  public Promise<T> onError(Consumer<? super Throwable> handler) {
    future.exceptionally(error -> {
      handler.accept(error instanceof java.util.concurrent.CompletionException && error.getCause() != null ? error.getCause() : error);
      return null;
    });
    return this;
  }
}
