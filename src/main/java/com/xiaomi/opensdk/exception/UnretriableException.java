/*
 * Checked exception with an optional description, error code and step name, which toString joins
 * after the class name and the cause.
 */
package com.xiaomi.opensdk.exception;

public class UnretriableException extends Exception {
    private static final long serialVersionUID = 1;
    private String mDescription;
    /**
     * 0 means unset, and toString shows only positive codes.
     */
    private int mErrorCode;
    /**
     * Set only after construction through setStep, and printed last by toString.
     */
    private String mStep;

    public UnretriableException(String description) {
        this.mDescription = description;
    }

    public UnretriableException(Throwable cause) {
        super(cause);
    }

    public UnretriableException(Throwable cause, String description) {
        super(cause);
        this.mDescription = description;
    }

    public UnretriableException(Throwable cause, int errorCode) {
        super(cause);
        this.mErrorCode = errorCode;
    }

    public void setStep(String step) {
        this.mStep = step;
    }

    @Override
    public String toString() {
        // Example: cause IOException with message timeout, code 5, description d and step s give
        // UnretriableException[IOException:timeout][5]: d, s; a cause with a null message drops
        // the colon part, and an absent cause drops the whole first bracket.
        String result = getClass().getSimpleName();
        Throwable cause = getCause();
        if (cause != null) {
            result = result + "[" + cause.getClass().getSimpleName();
            if (cause.getMessage() != null) {
                result = result + ":" + cause.getMessage();
            }
            result = result + "]";
        }
        if (this.mErrorCode > 0) {
            result = result + "[" + this.mErrorCode + "]";
        }
        if (this.mDescription != null) {
            result = result + ": " + this.mDescription;
        }
        if (this.mStep != null) {
            return result + ", " + this.mStep;
        }
        return result;
    }
}
