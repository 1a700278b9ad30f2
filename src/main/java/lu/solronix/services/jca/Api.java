package lu.solronix.services.jca;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import lu.solronix.services.cci.Connection;
import lu.solronix.services.cci.ConnectionImpl;
import lu.solronix.services.cci.ConnectionListener;
import lu.solronix.services.cci.FileRecord;
import lu.solronix.services.cci.ListenerStartingException;
import lu.solronix.services.cci.ListenerStoppingException;
import lu.solronix.services.cci.group.CompositeGroupingCriteria;
import lu.solronix.services.cci.group.GroupingCriteria;
import lu.solronix.services.cci.group.GroupingCriterion;
import lu.solronix.services.cci.scheduler.SchedulerHelper;
import lu.solronix.services.log.Log;
import lu.solronix.services.log.LogFactory;
import lu.solronix.services.util.StringExtended;
import lu.solronix.services.util.URLBuilder;
import lu.solronix.services.workflow.Entry;
import lu.solronix.services.workflow.EntryImpl;
import lu.solronix.services.workflow.Space;
import lu.solronix.services.workflow.WorkflowManager;
import lu.solronix.services.xml.XMLUtility;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * L'API regroupe l'ensemble des adaptateurs de la jvm<br>
 * Elle s'initialise a partir d'un fichier xml de configuration<br>
 * Les adaptateurs sont constitues de connexions et de listeners<br>
 * L'Api charge les adaptateurs et les workflows utilisés, puis démarre les listeners. Elle peut ajouter une
 * connexion à un adaptateur donné.
 */
public final class Api extends ApiEnvironmentProperties implements WrapperListener {
    /**
     * Shared instance returned for listeners without grouping criteria.
     */
    private static final CompositeGroupingCriteria<FileRecord> NO_GROUPING_CRITERIA = new CompositeGroupingCriteria<FileRecord>();

    static Log log = LogFactory.getLog(Api.class);

    /**
     * Adaptateurs de l'API, indexés par leur identifiant
     */
    private final Map<String, Adapter> adaptersList = new HashMap<String, Adapter>();

    /**
     * Workflow Manager
     */
    private WorkflowManager workflowManager;

    /**
     * singleton pour l'endroit ou il y a l'instance
     */
    private static Api api;

    /* les entry stockées par l'api */
    public static String CONFIG_WORKFLOW_NAME = "configWorkflow";

    public static Entry URL_CONFIG_FILE = new EntryImpl("URL_CONFIG_FILE");

    public static Entry PROP_ENV = new EntryImpl("PROP_ENV");

    /**
     * C'est le chemin du fichier de configuration XML de l'API
     */
    private static URL API_FILE_EXT_PATH;

    /* Constantes pour le chargement xml */
    private static final String XML_CONFIG = "config";

    private static final String XML_ENVIRONNEMENT = "environnement";

    private static final String XML_WORKFLOWS = "workflows";
    
    private static final String XML_LOGGER_PROPERTIES = "loggerProperties";

    private static final String XML_SCHEDULER = "scheduler";

    private static final String XML_ADAPTER = "adapter";

    private static final String XML_LISTENER = "listener";

    private static final String XML_CONNECTION = "connection";

    private static final String XML_NAME = "name";

    private static final String XML_DELAY = "delay";

    private static final String XML_STATE = "state";

    private static final String XML_TYPE = "type";

    private static final String XML_URL = "url";

    private static final String XML_INIT = "init";

    private static final String XML_EVENT_ID_TAG = "eventIdTag";

    private static final String XML_EVENT_ID_BY_DEFAULT = "eventIdByDefault";

    /* Constante pour la lecture de l'attribut status="state" */
    private static final String XML_UP = "up";

    private static final String START = "START";

    private static final String STOP = "STOP";

    // nom du workflow execute a l'initialisation (attribut "init" des workflows)
    private String initWorkflowName = null;

    // Getter where property must exist
    @Override
    public String getEnvironmentProperty(String key, boolean throwException) throws ApiException {
        // Uses the parent's single-argument lookup. With throwException false, a missing value is
        // returned as is.
        String value = super.getEnvironmentProperty(key);
        if (StringExtended.isStringNull(value) && throwException) {
            throw new ApiException("La propriété '" + key + "' n'est pas définie.");
        }
        return value;
    }

    public static String getEnvironnementProperty(String key) throws ApiException {
        return getEnvironnementProperty(key, true) ;
    }
    
	public static String getEnvironnementProperty( String key, boolean throwException) throws ApiException {
        return getInstance().getEnvironmentProperty(key, throwException);
    }

    public static ApiEnvironmentProperties getApiEnvironmentProperties() {
        return getInstance();
    }

    /**
     * @return <ul>
     *             <li>la <code>Connection</code> de l'adaptateur EFILE (null si pas de connexion trouvee)
     *             <li>null en cas d'erreur si <code>throwException</code> est faux
     *         </ul>
     * @throws ApiException
     *             si <code>throwException</code> est vrai et que la connexion est introuvable
     */
    public Connection getEFileConnection(boolean throwException ) throws ApiException {
        Connection res = null;
        try {
            // Both name getters throw when their property is missing. That error is swallowed when
            // throwException is false, and the method then returns null.
            res = this.getAdapterConnection(getEfileApplicationName(true), this.getEfileConnectionName(true));
        } catch (ApiException ae) {
            if (throwException) {
                throw ae;
            }
        }
        if ((res == null) && (throwException)) {
            StringBuffer strBuff = new StringBuffer();
            strBuff.append("\n L'API n'est pas associée à une connexion EFile valide.");
            strBuff.append("->Vérifiez que la connexion '");
            // The non-throwing getters are used here so building the message cannot fail a second
            // time.
            strBuff.append(this.getEfileConnectionName(false));
            strBuff.append("' de l'adapter '");
            strBuff.append(this.getEfileApplicationName(false));
            strBuff.append("' existe.");
            throw new ApiException(strBuff.toString());
        }
        return res;
    }

    // Constructeur(s) , initialisateur(s) , singleton

    private Api() {
    }

    /**
     * Created without a config url. init fails in xreload until setExternalConfigFileUrl has been
     * called.
     */
    public synchronized static Api getInstance() {
        if (api == null) {
            api = new Api();
        }
        return api;
    }

    /**
     * The file is set only when the singleton is created. A later call with another file returns
     * the existing instance and keeps the first url.
     */
    public static synchronized Api getInstance(String configFile) {
        if (api == null) {
            setExternalConfigFileUrl(configFile);
            api = new Api();
        }
        return api;

    }
    /**
     * If stopping a listener throws, adapters are not cleared and workflows are not cancelled.
     */
    void reset() throws ApiException {
        if (adaptersList != null) {
            startOrStopConnectionsListener(STOP);
            adaptersList.clear();
        }
        if (workflowManager != null) {
            workflowManager.cancelWorkflows();
        }
    }

    /**
     * service : Positionne l'URL du fichier de configuration sous forme d'un objet String
     *
     * @param url
     */
    public static void setExternalConfigFileUrl(String url) {
        API_FILE_EXT_PATH = URLBuilder.urlFile(url);
    }

    /**
     * getter : renvoie l'URL du fichier de configuration du service sous format objet
     * java.net.URL
     *
     * @return java.net.URL
     */
    public static URL getExternalConfigFileUrl() {
        return API_FILE_EXT_PATH;
    }

    /**
     * service init pour initialiser par rechargement de la configuration
     *
     * @throws ApiException
     */
    public void init() throws ApiException {
        xreload();
    }

    /**
     * service xreload pour les rechargements dynamiques
     *
     * @throws ApiException
     */
    public void xreload() throws ApiException {
        Document doc = null;
        try {
            // A null url fails in openStream and is reported by the message below, which handles
            // the null case.
            doc = XMLUtility.xml2Dom(API_FILE_EXT_PATH.openStream());
        } catch (Exception e) {
            String msg = "Impossible de charger le fichier de configuration de l'Api : " + (API_FILE_EXT_PATH == null ? "."  : " : "  + API_FILE_EXT_PATH.getPath() + " " + API_FILE_EXT_PATH.getFile());
            throw new ApiException(msg, e);
        }
        
        
        try{
        	// The built-in workflows are loaded before the config is parsed, so each workflows
        	// node below appends to them. A failure here is ignored. workflowManager then keeps
        	// its previous value, or stays null until the first workflows url creates it.
        	workflowManager=new WorkflowManager("lu/solronix/services/workflow/workflows.xml");
        }catch(Exception e){}
        
        parseApi(doc);
        // Only an absent property or exactly "true" runs the check, so "TRUE" or "false" skip it.
        // It runs after parseApi because it reads the loaded properties and the EFILE connection.
        String isCheckConfigStr = getEnvironmentProperty("isCheckConfig");
        if(isCheckConfigStr==null || isCheckConfigStr.equals("true"))
            this.checkConfig();
        // The init workflow runs last, after the checks, so it sees every adapter.
        runInitWorkflow();
    }

    /**
     * service : ajoute un adaptateur
     *
     * @param adapter
     */
    private void addAdapter(Adapter adapter) {
        // HashMap.put: a second adapter with the same name replaces the first without error.
        adaptersList.put(adapter.getId(), adapter);
    }

    /**
     * service : renvoie une connection identifiée par son application d'appartenance
     *
     * @param appli
     *            Nom de l'applications
     * @param nomConn
     *            Nom de la connection
     * @return un objet <code>Connection</code> identifié
     */
    public Connection getAdapterConnection(String appli, String nomConn) throws ApiException {
        // An unknown adapter or connection yields null, not an exception.
        Adapter adapter = adaptersList.get(appli);
        Connection conn = null;

        if (adapter != null) {
            conn = adapter.getConnection(nomConn);
        }
        return conn;
    }

    /**
     * service : ajouter une connection identifiée par son application
     * d'appartenance
     *
     * @param adapterName
     *            Nom de l'applications
     * @param cnx
     *            objet a ajouter
     *
     * @throws ApiException
     *             si l'adaptateur est inconnu.
     */

    public void addAdapterConnection(String adapterName, ConnectionImpl cnx) throws ApiException {
        Adapter adapter = adaptersList.get(adapterName);

        if (adapter != null) {
            adapter.addConnection(cnx);
        } else {
            throw new ApiException("Unknown Adapter : " + adapterName);
        }
    }

    // Fonctions de services propres

    /**
     * service :
     *
     * <ul>
     * <li>verifie les propriétés et que la connexion à l'application EFILE existe <br> Autrement lance une
     * exception.
     * </ul>
     *
     * @throws ApiException
     *             levee si Api est mis en échec
     *
     */
    private void checkConfig() throws ApiException {


        try {
            // Verification des propriétés
            checkProperties(true);
            // Verification de la connexion sur l'application
            getEFileConnection(true);
        } catch (Exception e) {
            throw new ApiException(e);
        }

    }

    private void runInitWorkflow() throws ApiException {
        if (initWorkflowName != null) {
            try {
                Space globalSpace = Space.get();
                log.info("[INTIALISATION API :  exécution du workflow " + initWorkflowName + "] ... ");
                globalSpace.write(Entry.LOG, log);
                globalSpace.write(Entry.WORKFLOW, initWorkflowName);
                workflowManager.executeWorkflow(globalSpace);
                log.info(globalSpace.read(Entry.TRACE));
                // The space written by the init workflow becomes the global space, so the entries
                // it stores stay visible afterwards.
                Space.setGlobalSpace(globalSpace);
            } catch (Exception e) {
                throw new ApiException(e);
            }
        }
    }

    /**
     * service :
     * <ul>
     * <li>charge les informations de configurations (depuis un fichier XML)
     * <li>initialise les Adaptateurs
     * </ul>
     *
     * @param doc
     *            Objet Document
     * @throws ApiException
     *             si le fichier XML est incorrect ou que les connexions ne
     *             peuvent pas s'initialiser correctement
     */
    private synchronized void parseApi(Document doc) throws ApiException {



        String configUrl = null;

        // Reset runs on the static singleton before parsing, so a reload stops the old listeners
        // and drops the old adapters instead of adding to them. The singleton must already exist,
        // or this call fails.
        api.reset();
        int i = 0;

        Element item = null;
        try {
            // Without a config element, logger, properties, scheduler and workflows are all
            // skipped and only adapters are read.
            item = XMLUtility.getElement(doc, XML_CONFIG, 0);
        } catch (Exception e) {
            // nothing to do
        }

        if (item != null) {
            StringBuffer errMsg = new StringBuffer();


            try {

                // recherche du fichier de configuration du logger si besoin
                Node loggerNode = XMLUtility.getSubElement(item, XML_LOGGER_PROPERTIES);
                if (loggerNode != null) {
                    String filePath = XMLUtility.getAttributeValue(loggerNode, XML_URL);
                    if (!StringExtended.isStringNull(filePath)) {
                       // The logger is configured first so that every log line from here on uses
                       // its settings.
                       LogFactory.setLoggerProperties(URLBuilder.urlFile(filePath)); 
                    }
                }


            } catch (Exception errModel) {
                throw new ApiException(errMsg.toString(), errModel);
            }


            // On logge notre environnement
            log.info("starting API ... ");

            // Affichage des propriétés systèmes de la JVM
            printJVMContext();


            try {

                // recherche du fichier de propriétés de l'environnement si
                // besoin
                Node environnementNode = XMLUtility.getSubElement(item, XML_ENVIRONNEMENT);
                if (environnementNode != null) {
                    try {
                        String url = XMLUtility.getAttributeValue(environnementNode, XML_URL);
                        if (!StringExtended.isStringNull(url)) {
                            configUrl = url;
                        }
                    } catch (Exception errModel) {
                        throw new ApiException(errMsg.toString(), errModel);
                    }
                }
            } catch (Exception errModel) {
                throw new ApiException(errMsg.toString(), errModel);
            }

            try {
                // Properties are loaded before the scheduler and workflows. Without an
                // environnement url, configUrl is still null here and is passed as is; a failure
                // then reports URL='null'.
                load(URLBuilder.urlFile(configUrl));
            }  catch (Exception e) {
                String msg = "Impossible de charger le fichier properties qui a pour URL='" + configUrl + "'";
                throw new ApiException(msg, e);
            }


            try {

                Node schedulerNode = XMLUtility.getSubElement(item, XML_SCHEDULER);
                if (schedulerNode != null) {
                    String urlStr = XMLUtility.getAttributeValue(schedulerNode, XML_URL);
                    if (!StringExtended.isStringNull(urlStr)) {
                        SchedulerHelper.loadResource(URLBuilder.urlFile(urlStr));
                    }
                }

            } catch (Exception errModel) {
                throw new ApiException(errMsg.toString(), errModel);
            }


            int j = 0;
            Node workflowsNode = null;
            try {
                workflowsNode = XMLUtility.getSubElement(item, XML_WORKFLOWS, j);
            } catch (Exception e) {
                // nothing to do
            }



            // Workflows nodes are read by index until the lookup returns null or throws.
            while (workflowsNode != null) {
                try {
                    String urlStr = XMLUtility.getAttributeValue(workflowsNode, XML_URL);
                    if (!StringExtended.isStringNull(urlStr)) {
                        if(workflowManager==null)
                            workflowManager = new WorkflowManager(urlStr);
                        else
                            workflowManager.appendWorkflows(urlStr);
                    } 
                    
                    // The last workflows node with a non-empty init wins. The name is kept across
                    // reloads, so a new config without init still runs the earlier one.
                    String initWorkflow = XMLUtility.getAttributeValue(workflowsNode, XML_INIT);
                    if (!StringExtended.isStringNull(initWorkflow)) {
                        initWorkflowName = initWorkflow;
                    }


                } catch (Exception errModel) {
                    log.error(errModel.getMessage());
                    throw new ApiException(errMsg.toString(), errModel);
                }

                try {
                    j++;
                    workflowsNode = XMLUtility.getSubElement(item, XML_WORKFLOWS, j);
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }

        item = null;
        try {
            item = XMLUtility.getElement(doc, XML_ADAPTER, i);
        } catch (Exception e) {
            // nothing to do : no adapter
        }
        while (item != null) {
            String state = XMLUtility.getAttributeValue(item, XML_STATE);
            // An empty state counts as up. Any other value is compared case-insensitively, so "UP"
            // is kept and "down" skips the adapter. A missing attribute must come back as an empty
            // string here, since null is not checked.
            if ((state.length() != 0) && (!state.toLowerCase().equals(XML_UP))) {
                // adapter ignore : son etat est different de "up"
            } else {
                try {
                    String name = XMLUtility.getAttributeValue(item, XML_NAME);
                    if (StringExtended.isStringNull(name)) {
                        throw new Exception("Erreur, un adapter est configuré sans nom.");
                    }
                    Adapter newAdapter = new Adapter(name);
                    // Adapters are read after every workflows node, so each adapter receives the
                    // final manager. When no workflows were loaded it receives null.
                    newAdapter.setWorkflowManager(workflowManager);
                    parseListeners(item, newAdapter);
                    parseConnections(item, newAdapter);
                    api.addAdapter(newAdapter);
                } catch (Exception errModel) {
                    log.error(errModel.getMessage());
                    ApiException apiEx = new ApiException(errModel.getMessage(), errModel);
                    // One failing adapter discards the whole configuration. Adapters added earlier
                    // in this loop are cleared and their listeners stopped before the error is
                    // rethrown.
                    api.reset();
                    throw apiEx;
                }
            }

            try {
                item = XMLUtility.getElement(doc, XML_ADAPTER, ++i);
            } catch (Exception e) {
                //nothing to do
            }
        }
    }

    /**
     * recherche dans l'<code>item</code> les noeuds <i>connection</i> et ajoute
     * les <code>Connection</code> à l'<code>Adapter</code> passé en paramètre
     * comme propriétaire
     *
     * @param item
     *            noeud à analyser
     * @param newAdapter
     *            Adapter in creation
     * @return le nombre de noeuds parcourus
     * @throws Exception
     */
    private int parseConnections(Element item, Adapter newAdapter) throws Exception {
        Node connectionNode = null;
        int l = 0;

        // getSubElement can return connection elements nested under a listener. The parent check
        // keeps only direct children of the adapter, since listener connections are built
        // separately in parseListener.
        while ((connectionNode = XMLUtility.getSubElement(item, XML_CONNECTION, l++)) != null) {
            Node parent = connectionNode.getParentNode();
            if (parent.getNodeName().equalsIgnoreCase(XML_ADAPTER)) {
                String connectionState = XMLUtility.getAttributeValue(connectionNode, XML_STATE);
                if ((connectionState.length() != 0) && (!connectionState.toLowerCase().equals(XML_UP))) {
                    continue;
                }
                String connectionName = XMLUtility.getAttributeValue(connectionNode, XML_NAME);
                String connectionType = XMLUtility.getAttributeValue(connectionNode, XML_TYPE);
                connectionType = StringExtended.emptyIfNull(connectionType);

                ConnectionImpl conn = parseAndSetConnection(connectionType, connectionName, connectionNode);

                // ajout a l' Adapter
                newAdapter.addConnection(conn);
            }
        }
        // l counts every lookup, including the last one that returned null, and skipped nodes too.
        // Two connection nodes give 3.
        return l;
    }

    /**
     * recherche dans l'<code>item</code> les noeuds <i>listener</i> et ajoute
     * les <code>ConnectionListener</code> à l'<code>Adapter</code> passé en
     * paramètre comme propriétaire
     *
     * @param item
     *            noeud à analyser
     * @param newAdapter
     *            Adapter en cours de création
     * @throws Exception
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
	private void parseListeners(Element item, Adapter newAdapter) throws Exception, InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        Node listenerNode = null;
        int j = 0;
        while ((listenerNode = XMLUtility.getSubElement(item, XML_LISTENER, j++)) != null) {
            parseListener(newAdapter, listenerNode);
        }
    }

    /**
     * @param newAdapter
     *            Adapter en cours de création
     * @param listenerNode
     */
    @SuppressWarnings("unchecked")
	private void parseListener(Adapter newAdapter, Node listenerNode) throws Exception, InstantiationException,
            IllegalAccessException, ClassNotFoundException {
        String listenerState = XMLUtility.getAttributeValue(listenerNode, XML_STATE);
        if ((listenerState.length() != 0) && (!listenerState.toLowerCase().equals(XML_UP))) {
            // listener ignore : son etat est different de "up"
        } else {
            String listenerName = XMLUtility.getAttributeValue(listenerNode, XML_NAME);
            String listenerDelay = XMLUtility.getAttributeValue(listenerNode, XML_DELAY);
            String listenerType = XMLUtility.getAttributeValue(listenerNode, XML_TYPE);
            String listenerEventIdTag = XMLUtility.getAttributeValue(listenerNode, XML_EVENT_ID_TAG);
            String listenerEventIdByDefault = XMLUtility.getAttributeValue(listenerNode, XML_EVENT_ID_BY_DEFAULT);

            // un listener est cree pour chaque connection du noeud listener
            Node listenerConnectionNode = null;

            int k = 0;
            // One listener instance is created for each connection node, all with the same id. Two
            // connection nodes under one listener give two listeners named listenerName.
            while ((listenerConnectionNode = XMLUtility.getSubElement((Element) listenerNode, XML_CONNECTION, k++)) != null) {
                Connection conn = parseConnection(listenerConnectionNode);
                ConnectionListener cl = (ConnectionListener) Class.forName(listenerType).newInstance();
                cl.setId(listenerName);

                // An empty delay keeps the listener's default. A non-numeric delay throws
                // NumberFormatException, which aborts the whole adapter.
                if (!"".equals(listenerDelay)) {
                    cl.setDelay(new Long(listenerDelay));
                }

                if(!"".equals(listenerEventIdTag))
                {
                    cl.setEventIdTag(listenerEventIdTag);
                }

                if(!"".equals(listenerEventIdByDefault))
                {
                    cl.setEventIdByDefault(listenerEventIdByDefault);
                }

                if (!cl.isCorrect()) {
                    throw new Exception("Paramètres insuffisants pour le listener:" + cl.toString());
                } else {
                    // The connection is attached only after isCorrect passes, so isCorrect judges
                    // the listener attributes without it.
                    cl.setConnection(conn); // on ajoute que si
                    // les parametres sont suffisants
                    GroupingCriteria<FileRecord> groupingCriteria;
                    // The groupingCriteria element is parsed again for every connection, so each
                    // listener owns its own criteria object.
                    Node subElement = XMLUtility.getSubElement((Element) listenerNode, "groupingCriteria");
                    if ((subElement) != null) {
                        // D'abord nous allons chercher les parametres de groupement
                        groupingCriteria = parseGroupingCriteria(subElement);
                        cl.setGroupingCriteria(groupingCriteria);
                    }
                    // String.split drops trailing empty strings: "a;b;;" gives {"a", "b"}, while
                    // ";a" gives {"", "a"}.
                    String mandatoryFilter = XMLUtility.getValue((Element) listenerNode, "mandatoryFilter");
                    if (mandatoryFilter != null)
                        cl.setMandatoryFilter(mandatoryFilter.split(";"));
                    // ajout du listener a l'applicatif
                    newAdapter.addConnectionListener(cl);
                }
            }
        }
    }

    /**
     * this is specific to grouping criteria of file record <br/> Reads
     * <ul>
     * <li> the attributes maxSizeMeg and maxFile of groupingCriteria
     * <li> each criterion of it (type and parameters)
     * </ul>
     * <blockquote>
     *
     * <pre>
     *
     * &lt;groupingCriteria maxSizeMeg=&quot;1&quot; maxFile=&quot;1&quot;&gt;
     * &lt;criterion type=&quot;...&quot;&gt;
     * &lt;parameter name=&quot;...&quot; value=&quot;...&quot; /&gt;
     * &lt;/criterion&gt;
     * &lt;/groupingCriteria&gt;
     * </pre>
     *
     * </blockquote>
     *
     * @throws ApiException
     *             if a criterion cannot be instantiated
     */
    @SuppressWarnings("unchecked")
	private GroupingCriteria<FileRecord> parseGroupingCriteria(Node groupingCriteriaNode) throws ApiException {
        int k = 0;
        GroupingCriteria<FileRecord> result = new CompositeGroupingCriteria<FileRecord>();
        String maxSizeMeg = XMLUtility.getAttributeValue(groupingCriteriaNode, "maxSizeMeg");
        if ((maxSizeMeg != null) && (maxSizeMeg.length() > 0)) {
            // Integer.parseInt failures are not wrapped and propagate as NumberFormatException. An
            // empty attribute keeps the default.
            result.setMaxSizeMeg(Integer.parseInt(maxSizeMeg));
        }
        String maxFile = XMLUtility.getAttributeValue(groupingCriteriaNode, "maxFile");
        if ((maxFile != null) && (maxFile.length() > 0)) {
            result.setMaxFile(Integer.parseInt(maxFile));
        }
        Node criterionNode;
        while ((criterionNode = XMLUtility.getSubElement((Element) groupingCriteriaNode, "criterion", k++)) != null) {
            result.add(parseFileRecordGroupingCriterion(criterionNode));
        }
        return result;
    }

    /**
     * Instancie le critere dont la classe est donnee par l'attribut type et l'initialise avec ses
     * parametres.
     * <blockquote>
     *
     * <pre>
     *
     * &lt;criterion type=&quot;...&quot;&gt;
     * &lt;parameter name=&quot;...&quot; value=&quot;...&quot; /&gt;
     * &lt;/criterion&gt;
     *
     * </pre>
     *
     * </blockquote>
     */
    @SuppressWarnings("unchecked")
	private GroupingCriterion<FileRecord> parseFileRecordGroupingCriterion(Node criterionNode) throws ApiException {
        // Parameters are trimmed before init, and the criterion class needs a public no-argument
        // constructor.
        String type = XMLUtility.getAttributeValue(criterionNode, "type").trim();
        Map<String, String> parameters = parseParameters(criterionNode);
        try {
            Class<?> c = Class.forName(type);
            GroupingCriterion<FileRecord> criterion = (GroupingCriterion<FileRecord>) c.newInstance();
            criterion.init(parameters);
            return criterion;
        } catch (ClassNotFoundException e) {
            throw new ApiException(e);
        } catch (InstantiationException e) {
            throw new ApiException(e);
        } catch (IllegalAccessException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Lit les noeuds parameter du critere dans une map nom -&gt; valeur.
     */
    private Map<String, String> parseParameters(Node criterionNode) {
        int k = 0;
        Map<String, String> result = new HashMap<String, String>();
        Node parameterNode;
        while ((parameterNode = XMLUtility.getSubElement((Element) criterionNode, "parameter", k++)) != null) {
            parseParameter(parameterNode, result);
        }
        return result;
    }

    /**
     * <blockquote>
     *
     * <pre>
     *
     * &lt;parameter name=&quot;...&quot; value=&quot;...&quot; /&gt;
     *
     * </pre>
     *
     * </blockquote>
     */
    private void parseParameter(Node parameterNode, Map<String, String> result) {
        // Names and values are trimmed. A repeated name keeps the last value.
        result.put(XMLUtility.getAttributeValue(parameterNode, "name").trim(), XMLUtility.getAttributeValue(parameterNode, "value").trim());
    }

    /**
     * @param listenerConnectionNode
     * @throws Exception
     */
    private Connection parseConnection(Node listenerConnectionNode) throws Exception {
        String connectionName = XMLUtility.getAttributeValue(listenerConnectionNode, XML_NAME);
        String connectionType = XMLUtility.getAttributeValue(listenerConnectionNode, XML_TYPE);
        connectionType = StringExtended.emptyIfNull(connectionType);

        return parseAndSetConnection(connectionType, connectionName, listenerConnectionNode);
    }

    /**
     * Describe Adapters
     */
    public String description() {
        StringBuffer sb  = new StringBuffer();
        sb.append("API : \n");
        for (Adapter a : adaptersList.values()) {
           sb.append(a.toString());
        }
        return sb.toString() ;
    }

    /*
     * Start or Stop all connectionListener
     */
    private void startOrStopConnectionsListener(String actionToDo) throws ApiException {
        synchronized (adaptersList) {
            Iterator<Adapter> it = adaptersList.values().iterator();
            // The loop is bounded by size while walking the iterator in step. The first start or
            // stop failure aborts the rest, and listeners handled before it stay in their new
            // state. HashMap gives no fixed adapter order.
            for (int i = 0; i < adaptersList.size(); i++) {
                Adapter adapter = it.next();

                Collection<ConnectionListener> list = adapter.getConnectionListeners();
                ConnectionListener conListener = null;
                if (list != null) {
                    Iterator<ConnectionListener> itl = list.iterator();
                    for (int j = 0; j < list.size(); j++) {
                        conListener = itl.next();
                        if (conListener != null) {
                            log.info("***Try to " + actionToDo + " lisener " + conListener.getId());
                            if (START.equals(actionToDo)) { // demarrage
                                try {
                                    conListener.startListener();
                                } catch (ListenerStartingException e) {
                                    log.error(e.getMessage(), e);
                                    throw new ApiException(e);
                                }
                                log.info("Connection listener [" + conListener.getId() + "] is started.");
                            } else if (STOP.equals(actionToDo)) { // arret
                                try {
                                    conListener.stopListener();
                                } catch (ListenerStoppingException e) {
                                    throw new ApiException(e);
                                }
                                log.info("Connection listener [" + conListener.getId() + "] is stopped.");
                            } else {
                                // An unknown action fails only once a non-null listener is
                                // reached. With no listeners it does nothing.
                                throw new ApiException("Error during " + actionToDo + "Adapters's connectionListener [" + adapter.toString() + "]");
                            }

                        }
                    }
                }
            }
        }
    }

    // Methode de services a la main
    /**
     * Point d'entree : sans mode ni url, le lancement est confie au wrapper
     *
     * @param args
     */
    public static void main(String[] args) {
        // lancement depuis le wrapper
        if (args.length < 2) {
            // With fewer than two arguments the wrapper takes over and calls start(String[]). With
            // two or more, the first is the mode and the second the config url.
            WrapperManager.start(new Api(), args);
        } else {
            try {
                StringBuffer utilisation = new StringBuffer();
                utilisation.append("Utilisation : \n");
                utilisation.append("{JAVA_HOME}/bin/java.exe -cp {CLASSPATH} lu.solronix.services.jca.Api mode url \n");
                utilisation.append("avec mode=[1,2,3] \n");
                utilisation
                        .append("et [url : emplacement du fichier de configuration de l'Api (ex: \"file://c:/api/api-config.xml\")]");
                utilisation
                        .append("ou [monitorPropertiesPath : emplacement du fichier de configuration du moniteur (ex: C:\\P-Properties\\ProcessMonitor.properties)]");

                int mode = 0;
                try {
                    mode = Integer.parseInt(args[0]);
                } catch (NumberFormatException nfe) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Le mode " + args[0] + " est incorrect, l'Api va etre arretee...\n");
                    sb.append(utilisation);
                    throw new ApiException(sb.toString());
                }

                String propertiesFile = args[1];
                if (StringExtended.isStringNull(propertiesFile)) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("L'emplacement du fichier de propriétés " + args[1] + " est incorrect, l'Api va etre arretee...\n");
                    sb.append(utilisation);
                    throw new ApiException(sb.toString());
                }
                    // Mode 1 is the only one that starts anything. Modes 2 and 3 return without
                    // loading the configuration.
                    switch(mode) {
                        case 1:
                            /* démarrage normal de l'Api */
                            Api api = Api.getInstance(propertiesFile);
                            api.init(); // "lecture du parametrage"
                            log.info(api.description()); // affichage du parametrage
                            api.start(); //"lancement des listeners"
                            break;
                        case 2 :
                            // ne fait rien
                            break;
                        case 3 :
                            // ne fait rien
                            break;
                        default:
                            throw new ApiException(utilisation.toString());
                   }
            } catch (Throwable t) {
                log.error(t.getMessage(), t);
                t.printStackTrace();
                // Any failure, including a bad mode or url, ends the JVM with status 1.
                System.exit(1);
            }
        }
    }

    /**
     * Parse <code>element</code> to set the properties of <code>conn</code>.
     * The value of each public field of <code>conn</code> is the name of the
     * node to read, like in the following declaration <br>
     *
     * <pre>
     *
     * public static final String FIELD_DIR_CONNECTION = &quot;dir&quot;;
     *
     * </pre>
     *
     * (FIELD_DIR_CONNECTION will match node named dir)
     *
     * @param connectionType
     * @param connectionName
     * @param element
     *
     * @return ConnectionImpl
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	private static ConnectionImpl parseAndSetConnection(String connectionType, String connectionName, Node element) throws Exception {
        // emptyIfNull turns a missing type into "", which Class.forName rejects with
        // ClassNotFoundException. The class needs a public no-argument constructor.
        ConnectionImpl conn = (ConnectionImpl) Class.forName(connectionType).newInstance();
        Field[] fields = conn.getClass().getFields();
        String key = null;
        String value = null;
        for (Field field : fields) {
            // Field.get ignores its argument for static fields, so every public field of the
            // connection class must be a static String constant. Its value is both the child
            // element read and the property key: a public field FIELD_DIR_CONNECTION = "dir"
            // stores the text of the dir child under "dir".
            key = (String) field.get(field.getName());
            value = XMLUtility.getValue((Element) element, key);
            // A missing child element is stored as an empty string, so isCorrect sees every
            // declared key, present or not.
            if (value == null) {
                value = "";
            }
            conn.addProperty(key, value);
        }
        conn.setId(connectionName);
        // init runs only on a connection whose required properties are present. Otherwise nothing
        // is initialized and the adapter fails.
        if (conn.isCorrect(false)) {
            conn.init();
        } else {
            StringBuffer str = new StringBuffer();
            str.append("Des paramètres de la connexion " + connectionName + " sont manquants.\n");
            str.append(conn.toString());
            throw new Exception(str.toString());
        }
        return conn;
    }

    /**
     * Affiche les propriétés systèmes de la JVM
     */
    public final static void printJVMContext() {
        StringBuffer sumUp = new StringBuffer();
        sumUp.append(" <========== Affichage des propriétés de la JVM ==========>\n");
        Properties props = System.getProperties();
        for (Map.Entry<Object, Object> me : props.entrySet()) {
            sumUp.append(me.getKey().toString() + "=" + me.getValue() + "\n");
        }
        sumUp.append(" <========================================================>\n\n");
        // The dump is built even when debug is off.
        log.debug(sumUp);
    }

    /**
     * The first adapter in HashMap order that has a listener with this id decides. Null if none
     * matches.
     */
    public Connection getConnectionByIdListener(String pIdlistener) throws ApiException {
        try {
            Connection conn = null;
            ConnectionListener cl = null;
            for (Adapter a : adaptersList.values()) {
                cl = a.getConnectionListener(pIdlistener);
                if (cl != null) {
                    conn = cl.getConnection();
                    break;
                }
            }
            return conn;

        } catch (Exception e) {
            String msg = "Impossible de charger la connection du Listener ayant pour identifiant : " + pIdlistener;
            throw new ApiException(msg, e);
        }
    }

    public GroupingCriteria<FileRecord> getGroupingCriteriaByIdListener(String pIdlistener) throws ApiException {
        try {
            ConnectionListener cl = null;
            for (Adapter a : adaptersList.values()) {
                cl = a.getConnectionListener(pIdlistener);
                if (cl != null) {
                    GroupingCriteria<FileRecord> gc = cl.getGroupingCriteria();
                    if (gc == null) {
                        // The shared empty criteria means the listener was found but has no
                        // grouping. The null at the end means no listener has this id. Every such
                        // caller gets the same instance.
                        return NO_GROUPING_CRITERIA;
                    } else {
                        return gc;
                    }
                }
            }
        } catch (Exception e) {
            String msg = "Impossible de charger la connection du Listener ayant pour identifiant : " + pIdlistener;
            throw new ApiException(msg, e);
        }
        return null;
    }

    public String[] getMadatoryFileterByIdListener(String pIdlistener) throws ApiException {
        try {
            ConnectionListener cl = null;
            for (Adapter a : adaptersList.values()) {
                cl = a.getConnectionListener(pIdlistener);
                if (cl != null) {
                    return cl.getMandatoryFilter();
                }
            }
        } catch (Exception e) {
            String msg = "Impossible de charger la connection du Listener ayant pour identifiant : " + pIdlistener;
            throw new ApiException(msg, e);
        }
        return null;
    }

    /**
     * WrapperListener contract: null tells the wrapper the application started, and any Integer is
     * the exit code. The arguments must be exactly the config url.
     */
    public Integer start(String[] args) {
        try {
            StringBuffer utilisation = new StringBuffer();
            utilisation.append("Utilisation : \n");
            utilisation.append("{JAVA_HOME}/bin/java.exe -cp {CLASSPATH} lu.solronix.services.jca.Api url \n");
            utilisation.append("et [url : emplacement du fichier de configuration de l'Api (ex: \"file://c:/api/api-config.xml\")]");

            log.info("Api is starting ...");

            if (args.length != 1) {
                StringBuffer sb = new StringBuffer();
                sb.append("Nombre de parmètres incorrect, l'Api va etre arretee...\n");
                sb.append(utilisation);
                throw new ApiException(sb.toString());
            }

            /* démarrage normal de l'Api */
            Api api = Api.getInstance(args[0]);
            api.init(); // "lecture du parametrage"
            log.info("Demarrage des Listener ... "); //"lancement des listeners"
            api.startOrStopConnectionsListener(START);
            log.info("Api-Finish.");
            return null;

        } catch (ApiException t) {
            // The wrapped cause's message is preferred over the wrapper's own.
            if (t.getLocalException() != null) {
                log.error(t.getLocalException().getMessage());
            } else {
                log.error(t.getMessage());
            }
            return 1;
        } catch (Throwable t) {
            log.error(t.getMessage());
            return 1;
        }

    }

    public void start() throws ApiException {
        log.info("Demarrage des Listener ... "); //"lancement des listeners"
        // Works on the static singleton, not necessarily this instance.
        api.startOrStopConnectionsListener(START);
        log.info("Api-Started.");
    }

    public void stop() throws ApiException {
        // Listeners stop before the scheduler. If a listener fails to stop, the exception
        // propagates and the scheduler keeps running.
        api.startOrStopConnectionsListener(STOP);

        log.info("Recuperation du scheduler pour shutdown de tous les triggers...");
        Scheduler scheduler = SchedulerHelper.getScheduler();
        try {
            if (scheduler != null) {
                scheduler.shutdown();
            }
            log.info("Shutdown du scheduler effectue avec succes.");
        } catch (SchedulerException e) {
            log.error("Message : " + e.getMessage());
            log.error("StackTrace : " + e.getStackTrace());
        }
    }

    /* less exception, add exit code */
    public int stop(int exitCode) {
        // WrapperListener.stop returns the exit code, and any failure turns it into 1.
        try {
            stop();
            return exitCode;
        } catch (Throwable t) {
            log.error(t.getMessage());
            return 1;
        }
    }

    /*
     * @see org.tanukisoftware.wrapper.WrapperListener#controlEvent(int)
     */
    public void controlEvent(int event) {
        // Under the native wrapper these events are handled by the wrapper itself. Only a JVM run
        // without it stops here, with exit code 0.
        if ((!WrapperManager.isControlledByNativeWrapper())
                && ((event == WrapperManager.WRAPPER_CTRL_C_EVENT) || (event == WrapperManager.WRAPPER_CTRL_CLOSE_EVENT) || (event == WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT))) {
            // hors wrapper natif : arret sur Ctrl-C, fermeture ou extinction
            WrapperManager.stop(0);
        }
    }

    /**
     * Null until workflows are loaded.
     */
    public WorkflowManager getWorkflowManager() {
        return workflowManager;
    }
}
