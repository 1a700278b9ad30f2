package lu.solronix.services.jca;

import lu.solronix.services.workflow.Activity;
import lu.solronix.services.workflow.Space;

/**
 * Ecrit dans l'espace l'URL du fichier de configuration et les propriétés d'environnement de l'API
 */
public class ConfigActivity implements Activity {

    public void execute(Space space) {
        space.write(Api.URL_CONFIG_FILE, Api.getExternalConfigFileUrl());
        space.write(Api.PROP_ENV, Api.getApiEnvironmentProperties());
    }
}
