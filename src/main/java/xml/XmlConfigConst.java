/*
 * Property names and default values for configuring a wrapper element and a wrapper entity. The
 * first six are package-private; the switch that disables the wrapper element declaration is
 * public, with the default "false".
 */
package xml;

public class XmlConfigConst {
  static final String WRAPPER_ELEMENT_TYPE_PROPERTY = "wrapperElementType";
  static final String WRAPPER_ELEMENT_NAMESPACE_URI = "wrapperElementNamespaceUri";
  static final String DEFAULT_WRAPPER_ELEMENT_TYPE = "sbldummy_wrapper_element_type";
  static final String WRAPPER_ENTITY_NAME_PROPERTY = "wrapperEntityName";
  static final String WRAPPER_ROOT_ELEMENT_ANY = "wrapperRootElementAny";
  static final String DEFAULT_WRAPPER_ENTITY_NAME = "sbldummy_wrapper_entity_name";
  public static final String DISABLE_WRAPPER_DECLARATION_PROPERTY = "disableWrapperElementDeclaration";
  public static final String DEFAULT_DISABLE_WRAPPER_DECLARATION = "false";
}
