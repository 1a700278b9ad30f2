package lu.solronix.services.cci;

/**
 * Exception levée lorsqu'un listener ne peut pas être démarré
 */
public class ListenerStartingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ListenerStartingException(String message) {
        super(message);
    }

    public ListenerStartingException(String message, Throwable cause) {
        super(message, cause);
    }
}
