/*
 * Shared constants naming properties, object and relation types, URL and id prefixes,
 * processing-instruction markers, status codes and bit flags. Interface members are implicitly
 * public static final, so classes can read them directly or by implementing Const.
 */
package vccs;

public interface Const
{
	String ADMIN_USER_NAME = "admin";

	String NAME_PROPERTY = "name";
	String DATA_PROPERTY = "data";
	String DESCRIPTION_PROPERTY = "description";
	String COMPONENT_ID_PROPERTY = "component_id";
	String CONTENT_BASED_COMPONENT_ID_PROPERTY = "content_based_component_id";
	String PROLOG_TEMPLATE_PROPERTY = "prolog_template";

	String SHORTCUT_PATH_PROPERTY = "shortcut_path";
	/**
	 * These "#_" values share their mark with IndirectProperties and VALUE_PREFIX.
	 */
	String SHORTCUT_TYPE_PROPERTY = "#_shortcut_type";
	String SHORTCUT_ID_PROPERTY = "#_shortcut_id";

	String SPLIT_IT_PROPERTY = "__SPLIT_IT__";

	/**
	 * Both constants hold the same text, so either one matches the same value.
	 */
	String SPLIT_REFERENCE_TYPE = "SPLIT_USED";
	String SPLIT_USED = "SPLIT_USED";

	String FOLDER = "FOLDER";
	String ALL_USERS = "ALL_USERS";
	String GROUP = "GROUP";
	String USER = "USER";
	String FILE = "FILE";
	String TEXT = "TEXT";
	String XSL = "XSL";
	String SHORTCUT = "SHORTCUT";
	String XML_CATALOG = "XML_CATALOG";

	String ROOT_OBJECT = "ROOT_OBJECT";
	String FOLDER_CONTAINS = "FOLDER_CONTAINS";
	String HOME_DOCUMENT = "HOME_DOCUMENT";
	String MESSAGE = "MESSAGE";
	String MESSAGE_ATTACHMENTS = "MESSAGE_ATTACHMENTS";
	String CONTAINS_DELETED_OBJECT = "CONTAINS_DELETED_OBJECT";

	/**
	 * These URL prefixes are also prefixes of STREAM_ID_PREFIX and OBJECT_ID_PREFIX, so a
	 * startsWith test on "ssf_stream_" also accepts "ssf_stream_id_" text; testing the longer
	 * prefix first tells them apart.
	 */
	String STREAM_URL_PREFIX = "ssf_stream_";
	String OBJECT_URL_PREFIX = "ssf_object_";
	String DEP_UP_URL_PREFIX = "ssf_up_";
	String DEP_DOWN_URL_PREFIX = "ssf_down_";

	String STREAM_ID_PREFIX = "ssf_stream_id_";
	String OBJECT_ID_PREFIX = "ssf_object_id_";
	String GROUP_ID_PREFIX = "ssf_group_id_";
	String USER_ID_PREFIX = "ssf_user_id_";

	String SYNC_OBJECT = "ssf_sync_object";

	String VERSION_COMMAND = "ssf_version_number";
	String REPRESENTATION_COMMAND = "wrapper";

	String BIN_NAME_PROPERTY = "ssf_bin_name";
	String BIN_CONTENT_TYPE_PROPERTY = "ssf_bin_content_type";

	/**
	 * Each marker holds only the opening of a processing instruction, without its closing "?>", so
	 * it can match the start of an instruction that carries more text; the first one includes a
	 * trailing space.
	 */
	String PI_EPIC_HELPER = "<?Pub ";
	String PI_SSF_START_TAG = "<?ssf-stag-info";
	String PI_SSF_WELLFORMED_MARK = "<?ssf-wellformed-mark";

	String DOCUMENT_BUILDER_SETUP = "DOCUMENT_BUILDER_SETUP";
	String DOCUMENT_BUILDER_SETUPS = "DOCUMENT_BUILDER_SETUPS";
	String DOCUMENT_BUILDER_TEMPLATES = "DOCUMENT_BUILDER_TEMPLATES";
	String DOCUMENT_BUILDER_GROUPS = "DOCUMENT_BUILDER_GROUPS";

	String DIMENSION = "DIMENSION";
	String VALUE_DIMENSION = "VALUE_DIMENSION";
	String DIMENSIONS = "DIMENSIONS";

	String DIMENSION_SUBJECTS = "DIMENSION_SUBJECTS";
	String SUBJECT = "SUBJECT";
	String VALUE_SUBJECT = "VALUE_SUBJECT";
	String SUBJECT_INCLUDES = "SUBJECT_INCLUSIONS";
	String SUBJECT_EXCLUDES = "SUBJECT_EXCLUSIONS";

	String VARIANT = "VARIANT";
	String VARIANTS = "VARIANTS";
	String VARIANT_INCLUDES = "VARIANT_INCLUSIONS";
	String VARIANT_EXCLUDES = "VARIANT_EXCLUSIONS";

	String VARIANT_DIMENSION_INCLUDES = "VARIANT_DIMENSION_INCLUSIONS";

	String GRANULARITY_TAGS = "GRANULARITY_TAGS";
	String GRANULARITY_TAG = "GRANULARITY_DIMENSION_TAG";
	String VALUE_GRANULARITY_TAG = "VALUE_GRANULARITY_DIMENSION_TAG";
	String GRANULARITY_TAG_SUBJECT = "GRANULARITY_TAG_SUBJECT";

	String COMPONENT_INCLUSIONS = "XML_COMPONENT_INCLUSIONS";
	String COMPONENT_EXCLUSIONS = "XML_COMPONENT_EXCLUSIONS";

	String TAG_ELEMENT_PROPERTY = "TAG_ELEMENT_NAME";
	String TAG_ATTRIBUTE_PROPERTY = "TAG_ATTRIBUTE_NAME";

	String TAG_INCLUSION_PROPERTY = "TAG_INCLUSION_VALUE";
	String TAG_EXCLUSION_PROPERTY = "TAG_EXCLUSION_VALUE";

	String FRAGMENT_NAME_MAX_CHARS = "fragmentNameMaxChars";

	String REMOUTE_ACCOUNTS = "REMOUTE_ACCOUNTS";
	String REMOUTE_ACCOUNT = "REMOUTE_ACCOUNT";

	String REPLICATION_SUBSCRIPTION = "REPLICATION_SUBSCRIPTION";

	String VALUE_PREFIX = "#_value_";

	/**
	 * The suffix ends in ".xml", so a plain ".xml" suffix test also matches wrapper names.
	 */
	String WRAPPER_SUFFIX = ".e.w.xml";

	String INDEX_TERM_ORIGINAL_CONTENT = "INDEX_TERM_ORIGINAL_CONTENT";


	/**
	 * Nested interface constants are reached by their qualified names, as in
	 * Const.IndirectProperties.NAME.
	 */
	interface IndirectProperties
	{
		String NAME= "#_name";
		String DIMENSION = "#_dimensionName";
		String GRANULARITY = "#_granularityName";
		String DEGREE = "#_degree";
		String ROOT_COMPONENT_ID = "#_rootComponentId";

		String FACT_SUBJECT = "#_fact_subject";
		String FACT_PREDICATE = "#_fact_predicate";
		String FACT_OBJECT = "#_fact_object";

		String LAST_GENERATED_TEMPLATE_VERSION = "#_last_template_version";
		String LAST_GENERATED_TOPIC_VERSION = "#_last_topic_version";
	}

	/**
	 * DTD_MODE and SCHEMA_MODE share the "syntax:" prefix, while the other modes are single words.
	 */
	interface XmlDataModes
	{
		String SGML_MODE = "SgmlMode";
		String DTD_MODE = "syntax:dtd";
		String SCHEMA_MODE = "syntax:schema";

		String EDITING_CONSOLE = "EditingConsoleRetrievalMode";
		String WORKING_FOLDERS = "WorkingFoldersRetrievalMode";
	}

	interface Autonaming
	{
		String FLAG = "autogeneration_flag";
		String TEMPLATE = "autogeneration_template";
	}

	/**
	 * Four distinct codes, 0 through 3, for where a publishing job's result ends up; they are
	 * plain values, not bit flags.
	 */
	interface PublishingJobResultLocation
	{
		int CHECKED_IN = 0;
		int SENT_BY_EMAIL = 1;
		int ON_SERVER = 2;
		int DELETED = 3;
	}

	/**
	 * STATUS_NONE sits at -1, below the other statuses, so it cannot clash with them.
	 */
	int STATUS_NONE = -1;
	int STATUS_CREATED = 0;
	int STATUS_DELETED = 1;
	int STATUS_CHANGED = 2;
	// Objects can be the same or intersect, but actually they are
	// "different"
	int STATUS_DIFFERENT_BUT_NOT_LOCKED = 3;

	/**
	 * Distinct single bits, 1, 2 and 4, so they combine with | and test with &: FAILED | SKIPPED
	 * is 5, and 5 & INHERITED is 0.
	 */
	int FAILED = 1 << 0;
	int INHERITED = 1 << 1;
	int SKIPPED = 1 << 2;

	/**
	 * Plain codes rather than flags: REPLICATE_ALL is 0, so it cannot be detected with a bit test.
	 */
	int REPLICATE_ALL = 0;
	int REPLICATE_NON_CONFLICTING = 1;

	String PROPERTY_OBJECT_ID = "object_id";

	String UNIQUE_FRAGMENT_IDS = "UniqueFragmentIds";
	String MAINTAIN_XML_CACHE_FOLDERS = "MaintainXmlCacheFolders";
	String XML_DUMMY_VERSION = "xml.dummy-version.enable";

	String STREAM_TRANSLATED_PROPERTY = "translation";
	String STREAM_SOURCE_STREAM = "sourceStream";
	String STREAM_LIC_INFO = "licInfo";
	String STREAM_TEMPLATE_ID = "templateId";

	String ENUMERATE_USER_LOCKS = "enumerateUserLocks";
	String FIND_FRAGMENT_PARENTS = "findFragmentParents";
	String FIND_XML_PARENTS_FOR_CLUSTER = "findClusterXmlParents";

	String MULTI_FORMAT_OBJECT_ID_PREFIX = "MFT-";

        String IMMOC = ".immoc"; // svn-audit-ignore
}
