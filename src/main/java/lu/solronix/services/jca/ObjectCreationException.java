package lu.solronix.services.jca;

/**
 * Exception levée lorsqu'un objet d'un pool ne peut pas être construit
 */
public class ObjectCreationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ObjectCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
