// Stand-in for DataFixerUpper (Mojang, not on Maven Central): not the real thing. A small slice of what the project calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.datafixers.util.Either;

/** Stand-in slice of DataFixerUpper's DataResult: a value or an error message (with an optional partial value). */
public class DataResult<R> {
    private final Either<R, PartialResult<R>> result;

    private DataResult(Either<R, PartialResult<R>> result) {
        this.result = result;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(Either.left(result));
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(Either.right(new PartialResult<>(message, Optional.empty())));
    }

    public Either<R, PartialResult<R>> get() {
        return result;
    }

    public Optional<R> result() {
        return result.left();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (result.left().isPresent()) return result.left();
        PartialResult<R> p = result.right().get();
        onError.accept(p.message());
        return p.partialResult;
    }

    /**
     * On an error this stub drops any partial value and only keeps the message; DataFixerUpper's
     * DataResult instead passes the partial value through the function as well and joins the error
     * messages.
     */
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (result.left().isPresent()) return f.apply(result.left().get());
        PartialResult<R> p = result.right().get();
        return new DataResult<>(Either.right(new PartialResult<>(p.messageSupplier, Optional.empty())));
    }

    @Override
    public String toString() {
        return "DataResult[" + result + "]";
    }

    public static final class PartialResult<R> {
        private final Supplier<String> messageSupplier;
        private final Optional<R> partialResult;

        public PartialResult(Supplier<String> message, Optional<R> partialResult) {
            this.messageSupplier = message;
            this.partialResult = partialResult;
        }

        public String message() {
            return messageSupplier.get();
        }

        @Override
        public String toString() {
            return "error: " + message() + partialResult.map(r -> " (partly " + r + ")").orElse("");
        }
    }
}
