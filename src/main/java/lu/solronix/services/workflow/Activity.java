package lu.solronix.services.workflow;

/**
 * Une étape d'un workflow
 */
public interface Activity {

    void execute(Space space) throws Exception;
}
