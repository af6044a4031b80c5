package com.dalsaria.abaker.restriction;

/**
 * Unchecked, so builder misuse in MagazineRestrictionHelper surfaces at runtime without a throws
 * clause.
 */
public class MagazineRestrictionException extends RuntimeException {

    /**
     * Detail messages used by MagazineRestrictionHelper for each misuse case.
     */
    public static String PUBLISHER_EXCEPTION = "You must build MagazineRestrictionHelper with publisher";
    public static String PUBLISHER_NULL_EXCEPTION = "Publisher cant be null";
    public static String USER_EXCEPTION = "You must build MagazineRestrictionHelper with user";
    public static String BUILD_EXCEPTION = "You must build MagazineRestrictionHelper before use it";


    /**
     * Constructs a new exception with {@code null} as its detail message.
     * The cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     */
    public MagazineRestrictionException() {
        super();
    }

    /**
     * Constructs a new exception with the specified detail message.  The
     * cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
     *
     * @param message The detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public MagazineRestrictionException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and
     * cause.  <p>Note that the detail message associated with {@code
     * cause} is <i>not</i> automatically incorporated into this
     * exception's detail message.
     *
     * @param message The detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   The cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public MagazineRestrictionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause and a detail
     * message of <tt>(cause==null ? null : cause.toString())</tt> (which
     * typically contains the class and detail message of <tt>cause</tt>).
     *
     * @param cause The cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).  (A <tt>null</tt> value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public MagazineRestrictionException(Throwable cause) {
        super(cause);
    }
}
