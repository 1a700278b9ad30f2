package lu.solronix.services.jca;

/**
 * Exception levée par l'API lorsqu'elle est mise en échec
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }

    /**
     * @return l'exception encapsulée, null s'il n'y en a pas
     */
    public Throwable getLocalException() {
        return getCause();
    }
}
