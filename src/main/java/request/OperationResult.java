package request;

import app.request.ResultBuilder;

/**
 * What one render pass of an operation yields; it is recycled by the caller.
 */
public interface OperationResult extends ResultBuilder {

    SourceAnswer getSourceAnswer();

    /**
     * See {@link SourceAnswer#isDone()}.
     */
    boolean isDone();

    void setDone(boolean done);

    void recycle();
}
