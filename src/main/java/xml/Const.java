package xml;

/**
 * Shared string keys and integer codes for the XML layer. Several constants reuse the key text as
 * their value.
 */
public interface Const {
  String SUPPORTED_VARIANTS = "SUPPORTED_VARIANTS";

  String INCLUSION_LINKING_OBJECT = "INCLUSION_LINKING_OBJECT";
  String RELATION_LINKING_OBJECT = "RELATION_LINKING_OBJECT";
  String LINK_TARGET_DOCUMENT = "LINK_TARGET_DOCUMENT";
  String LINK_TARGET_FRAGMENT = "LINK_TARGET_FRAGMENT";
  String LINK_CONTEXT_DOCUMENT = "LINK_CONTEXT_DOCUMENT";

  String DAG = "DAG";
  String DAG_SOURCE_RESOURCE = "DAG_SOURCE_RESOURCE";
  String DAG_TEMPLATE = "DAG_TEMPLATE";
  String DAG_TEMPLATE_FOR_PUBLISHING = "DAG_TEMPLATE_FOR_PUBLISHING";

  String K_DEFINED_TERMS = "K_DEFINED_TERMS";

  String XML = "XML";
  /**
   * Alias of XML, so both names compare equal as keys.
   */
  String XML_DOCUMENT_TYPE = XML;
  String XML_COMPONENT = "XML_COMPONENT";
// This component link connects LoEP with its XML component.
  String XML_REFERS = "XML_REFERS";
// A LOEP component link has starting point and ending point
// to mark start and end of a separate piece of XML
  String LOEP_COMPONENT = "LOEP_COMPONENT";
  String PROPERTY_OBJECT_ID = "object_id";
  String PROPERTY_CUT_PROLOG = "cut_prolog";

  String XML_SPLIT = "XML_SPLIT";
  String XML_SPLITS = "XML_SPLITS";
  String FOLDER = "FOLDER";
  String FILE = "FILE";

  String XML_ENTITY = "XML_ENTITY";
  String XML_ENTITY_WITH_DOC = "XML_ENTITY_WITH_DOC";

  String DTD_LINKS = "DTD_LINKS";
  String DTD = "DTD";

  String PROLOG_LINKS = "PROLOG_LINKS";

  String CONTAINS_INDEX_TERMS = "CONTAINS_INDEX_TERMS";
  String USES_INDEX_TERMS = "USES_INDEX_TERMS";

  String DEFINED_NAMESPACES = "DEFINED_NAMESPACES";
  String NAMESPACE = "NAMESPACE";
  String NAMESPACE_URI = "NAMESPACE_URI";
  String NAMESPACE_ALIAS = "NAMESPACE_ALIAS";
  String SUPPORTED_SCHEMA = "SUPPORTED_SCHEMA";
  String NAMESPACES_USED = "NAMESPACES_USED";


  interface AnnotationType {
    String SIBERSAFE = "sibersafe";
    String SIBERSAFE_DITA = "sibersafe-dita";
  }

  /**
   * Standard SAX2 property identifiers used to register lexical and declaration handlers. They are
   * names, not fetched URLs.
   */
  String SAX2_LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";
  String SAX2_DECLARATION_HANDLER = "http://xml.org/sax/properties/declaration-handler";

  String ELEMENT_TYPE_PROPERTY = "element_type";
  String DEFAULT_DETAIL_NAME = "#";
  String ATTRIBUTE_PROPERTY_PREFIX = "@";

  // All IDREF and link_to properties have additional properties of the same name
  // plus "#_context_link_type" postfix. These properties are used to differentiate
  // context free links from source resource resident links
  String CONTEXT_LINK_TYPE_PROPERTY = "#_context_link_type";
  interface ContextLinkTypeProperty {
    String RELATIVE = "RELATIVE";
    String IDREF = "IDREF";
  }

  /**
   * Suffixes starting with '#', like CONTEXT_LINK_TYPE_PROPERTY.
   */
  String CONTEXT_FREE_LINK_FLAG = "#_context_free_flag";
  String TRANSCLUSION_LINK_FLAG = "#_transclusion_flag";

  /**
   * Int codes; only their equality matters, not their order.
   */
  interface LinkType {
    int ENTITY_REF = 0;
    int URL = 1;
    int IDREF = 2;
  }

  interface AddressingMode {
    int ATTRIBUTE_LIST = 0;
    int DELIMITED_LIST_IN_ATTRIBUTE = 1;
    int ELEMENT_LIST = 2;
    int DELIMITED_LIST_IN_ELEMENT = 3;
    int ELEMENT_HIERARCHY = 4;
  }

  interface Normalization {
    int NORMALIZATION_OFF = 0;
    int NORMALIZATION_WINDOWS = 1;
    int NORMALIZATION_UNIX = 2;
  }
}
