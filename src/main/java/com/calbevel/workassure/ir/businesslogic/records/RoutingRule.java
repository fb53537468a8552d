/*
 * Carries one routing decision: a rule code, an active flag and a kind, plus optional fixed and
 * locked flags and, from the 13-argument constructor, keys, requirement flags, label, owner,
 * default value and visibility. Constructors chain from the three-argument form, and every setter
 * is private, so code outside the class cannot change a rule once built.
 */
package com.calbevel.workassure.ir.businesslogic.records;

/**
 * Routing rule produced by ActionRules
 */
public final class RoutingRule {
    private String code;
    /**
     * Defaults apply to the one-argument constructor: active, and kind FE; every later field stays
     * null or false unless a wider constructor sets it.
     */
    private boolean active = true;
    private String kind = ActionRules.feCode;
    private boolean fixed;
    private boolean locked;

    /**
     * Only the 13-argument constructor sets these; rules built any other way report null keys,
     * null label, owner and default, and false for every flag.
     */
    private String durationKey;
    private String dateTimeKey;
    private boolean requiresDuration;
    private boolean requiresDateTime;
    private boolean forward;
    private boolean autoFill;
    private String label;
    private String defaultValue;
    private String owner;
    private boolean visible;

    public RoutingRule(String rule) {
        this.code = rule;
    }

    public RoutingRule(String rule, boolean flag, String type) {
        this.code = rule;
        this.active = flag;
        this.kind = type;
    }

    /**
     * resolveFallbackRule uses this form to mark the pending-code case as fixed.
     */
    public RoutingRule(String rule, boolean flag, String type, boolean isFixed) {
        this(rule, flag, type);
        this.fixed = isFixed;
    }

    /**
     * locked can be set only through this private constructor, so rules from the public
     * constructors always report false.
     */
    private RoutingRule(String rule, boolean flag, String type, boolean isFixed,
                        boolean isLocked) {
        this(rule, flag, type, isFixed);
        this.locked = isLocked;
    }

    /**
     * Parameter names differ from field names: cptKey fills dateTimeKey and ownerCode fills owner,
     * and ownerCode comes before defaultValue. For buildRule's ND screen the last four arguments
     * BJ, ND, PN, true give label BJ, owner ND, default PN, visible.
     */
    public RoutingRule(String rule, boolean flag, String type, String durKey, String cptKey,
                boolean reqDur, boolean reqpDT, boolean fwd, boolean autoFill, String label,
                String ownerCode, String defaultValue, boolean visible) {
        this(rule, flag, type);
        this.durationKey = durKey;
        this.dateTimeKey = cptKey;
        this.requiresDuration = reqDur;
        this.requiresDateTime = reqpDT;
        this.forward = fwd;
        this.autoFill = autoFill;
        this.label = label;
        this.defaultValue = defaultValue;
        this.owner = ownerCode;
        this.visible = visible;
    }

    public final String getCode() {
        return code;
    }

    private void setCode(String code) {
        this.code = code;
    }

    public final boolean isActive() {
        return this.active;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    public final String getKind() {
        return this.kind;
    }

    private void setKind(String actionType) {
        this.kind = actionType;
    }

    public final boolean isFixed() {
        return this.fixed;
    }

    private void setFixed(boolean isFixed) {
        this.fixed = isFixed;
    }

    public final boolean isLocked() {
        return locked;
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final String getDurationKey() {
        return durationKey;
    }

    private void setDurationKey(String durationKey) {
        this.durationKey = durationKey;
    }

    public final String getDateTimeKey() {
        return dateTimeKey;
    }

    private void setDateTimeKey(String dateTimeKey) {
        this.dateTimeKey = dateTimeKey;
    }

    public final boolean isRequiresDuration() {
        return requiresDuration;
    }

    private void setRequiresDuration(boolean requiresDuration) {
        this.requiresDuration = requiresDuration;
    }

    public final boolean isRequiresDateTime() {
        return requiresDateTime;
    }

    private void setRequiresDateTime(boolean requiresDateTime) {
        this.requiresDateTime = requiresDateTime;
    }

    public final boolean isForward() {
        return forward;
    }

    private void setForward(boolean forward) {
        this.forward = forward;
    }

    public final boolean isAutoFill() {
        return autoFill;
    }

    private void setAutoFill(boolean autoFill) {
        this.autoFill = autoFill;
    }

    public final String getLabel() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    public final String getDefaultValue() {
        return defaultValue;
    }

    private void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final String getOwner() {
        return owner;
    }

    private void setOwner(String owner) {
        this.owner = owner;
    }

    public final boolean isVisible() {
        return visible;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
    }
}
