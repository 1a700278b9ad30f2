package lu.solronix.services.cci;

/**
 * Exception levée lorsqu'un listener ne peut pas être arrêté
 */
public class ListenerStoppingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ListenerStoppingException(String message) {
        super(message);
    }

    public ListenerStoppingException(String message, Throwable cause) {
        super(message, cause);
    }
}
