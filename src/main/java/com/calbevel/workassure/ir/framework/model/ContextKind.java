package com.calbevel.workassure.ir.framework.model;

/**
 * Kinds of context information attached to an exception detail.
 */
public enum ContextKind {
    /**
     * Keys for ExceptionDetail context; each kind holds one value.
     */
    CLASS_METHOD,
    PARAMETERS,
    lOCAL_VARS,
    INSTANCE_VARS,
    STATIC_VARS
}
