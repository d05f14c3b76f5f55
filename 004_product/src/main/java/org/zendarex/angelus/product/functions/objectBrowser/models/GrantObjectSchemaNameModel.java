package org.zendarex.angelus.product.functions.objectBrowser.models;

/**
 * One object (schema and name) of a grant dialog's object list.
 */
public class GrantObjectSchemaNameModel extends QualifiedName {
}
