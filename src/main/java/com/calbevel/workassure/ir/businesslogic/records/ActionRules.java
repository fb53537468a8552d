/*
 * Maps status, message and step codes to RoutingRule objects and keeps no state beyond string
 * constants, so each result depends only on the arguments. resolveRule picks a rule from a source
 * code, a message code and job completion. collectPending turns a resolved rule code and pending
 * flags into step codes. buildRule turns one such step code and the resolved rule into a fully
 * populated rule. Every step code collectPending can return is a screen code that buildRule
 * matches.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules mapping status and step codes to routing rules
 */
final class ActionRules {
    // Step codes
    public static final String screenCode = "SC";
    /**
     * Only collectPending emits this code and only buildRule matches it, weighing both the
     * completion flag and the resolved rule.
     */
    private static final String rsbCode = "RSB";
    private static final String wrapUpCode = "WU";

    // Action keys
    private static final String actTravelDurationKey = "ActTravelDuration";
    /**
     * These keys fill the duration and date-time key slots of rules from buildRule; the EN screen,
     * for example, gets ActENDateTime as its date-time key and an empty duration key.
     */
    private static final String actEndDateTimeKey = "ActENDateTime";
    private static final String actJobDurationKey = "ActJobDuration";
    private static final String actStartDateTimeKey = "ActSTDateTime";
    private static final String actWrapUpDurationKey = "ActWrapUpDuration";
    private static final String actCpDateTimeKey = "ActCPDateTime";

    // Message Codes
    public static final String errorCode = "ER";
    public static final String cpCode = "CP";
    public static final String xoCode = "XO";
    public static final String pnCode = "PN";
    public static final String jcCode = "JC";
    public static final String ndCode = "ND";
    public static final String enCode = "EN";
    public static final String bjCode = "BJ";
    public static final String asCode = "AS";
    public static final String trCode = "TR";
    public static final String ipCode = "IP";
    public static final String unCode = "UN";

    // Rule Codes
    public static final String ndPnCode = "ND-PN";
    /**
     * Each rule code is a source code, a hyphen and a message code; resolveRule also builds them
     * by concatenation, so source CP with message PN yields a string equal to cpPnCode.
     */
    public static final String ndErCode = "ND-ER";
    public static final String ndCfCode = "ND-CF";
    public static final String cpPnCode = "CP-PN";
    public static final String cpErCode = "CP-ER";
    public static final String cpCfCode = "CP-CF";
    public static final String xoPnCode = "XO-PN";
    public static final String xoErCode = "XO-ER";
    public static final String xoCfCode = "XO-CF";
    public static final String dnPnCode = "DN-PN";
    public static final String dnErCode = "DN-ER";
    public static final String dnCfCode = "DN-CF";
    public static final String feCode = "FE";
    /**
     * Within this class every rule of kind RO is also created inactive, while FE is the kind
     * RoutingRule assumes when none is passed.
     */
    public static final String roCode = "RO";

    private ActionRules() {
    }

    /**
     * Tests the source code first and returns on the first match; the message code matters only
     * for ND, CP and unmatched sources, and isJobComplete only for JC and CP. Example: source CP,
     * message PN and a complete job give CP-PN, active, kind SC; with an incomplete job they give
     * DN-PN, inactive, kind RO; message ER instead gives CP-ER or DN-ER with the one-argument
     * defaults.
     */
    public static RoutingRule resolveRule(String sourceCode, String messageCode,
                                   boolean isJobComplete) {
        if (sourceCode.equals(asCode))
            return new RoutingRule(asCode);

        else if (sourceCode.equals(ipCode))
            return new RoutingRule(ipCode);

        else if (sourceCode.equals(ndCode))
            if (messageCode.equals(pnCode))
                return new RoutingRule(sourceCode + "-" + messageCode, false, roCode);
            else
                return new RoutingRule(sourceCode + "-" + messageCode);

        else if (sourceCode.equals(unCode))
            return new RoutingRule(unCode, false, roCode);

        else if (sourceCode.equals(jcCode))
            if (isJobComplete)
                return new RoutingRule(cpCfCode, true, screenCode);
            else
                return new RoutingRule(dnCfCode, false, roCode);

        else if (sourceCode.equals(cpCode))
            if (messageCode.equals(errorCode))
                if (isJobComplete)
                    return new RoutingRule(cpErCode);
                else
                    return new RoutingRule(dnErCode);
            else if (isJobComplete)
                return new RoutingRule(sourceCode + "-" + messageCode, true, screenCode);
            else
                return new RoutingRule("DN-" + messageCode, false, roCode);

        else
            return new RoutingRule(sourceCode + "-" + messageCode, false, roCode);
    }

    /**
     * Reconciles a stored rule with a source rule code: UN and XO-CF stay inactive RO rules; AS or
     * IP return the source as an active, fixed FE rule when it is CP-PN, DN-PN, ND-PN or XO-PN;
     * CP-CF stays active with kind SC only while the source is a CP rule; unlisted rules keep the
     * one-argument defaults.
     */
    private static RoutingRule resolveFallbackRule(String sourceCode, String rule) {
        if (rule.equals(unCode)
                || rule.equals(xoCfCode))
            return new RoutingRule(rule, false, roCode);
        else if (rule.equals(asCode)
                || rule.equals(ipCode))
            if (sourceCode.equals(cpPnCode)
                    || sourceCode.equals(dnPnCode)
                    || sourceCode.equals(ndPnCode)
                    || sourceCode.equals(xoPnCode))
                return new RoutingRule(sourceCode, true, feCode, true);
            else if (sourceCode.equals(asCode)
                    || sourceCode.equals(trCode)
                    || sourceCode.equals(ipCode))
                return new RoutingRule(sourceCode);
            else
                return new RoutingRule(rule);
        else if (rule.equals(cpErCode)
                || rule.equals(dnErCode))
            if (sourceCode.equals(dnPnCode))
                return new RoutingRule(dnErCode);
            else if (sourceCode.equals(dnErCode))
                return new RoutingRule(rule);
            else
                return new RoutingRule(rule);
        else if (rule.equals(cpCfCode))
            if (sourceCode.equals(cpPnCode)
                    || sourceCode.equals(cpErCode)
                    || sourceCode.equals(cpCfCode))
                return new RoutingRule(rule, true, screenCode);
            else if (sourceCode.equals(dnPnCode)) {
                // A DN-PN source downgrades CP-CF to the inactive DN-CF rule, the same rule
                // resolveRule gives JC on an incomplete job.
                return new RoutingRule(dnCfCode, false, roCode);
            }
            else if (sourceCode.equals(dnCfCode))
                return new RoutingRule(sourceCode, false, roCode);
            else
                return new RoutingRule(rule, false, roCode);
        else if (rule.equals(dnCfCode)
                || rule.equals(dnPnCode))
            return new RoutingRule(rule, false, roCode);
        else
            return new RoutingRule(rule);
    }

    /**
     * Picks a rule template by screen code and returns null for any screen not listed, such as AS.
     * The 13-argument calls fill, in order: code, active, kind, duration key, date-time key,
     * requires duration, requires date-time, forward, auto fill, label, owner, default value,
     * visible. The parameter shadows the SC constant, hence ActionRules.screenCode for the kind.
     */
    public static RoutingRule buildRule(String resolvedRule, String screenCode,
                                 boolean isJobComplete) {
        RoutingRule rule = null;

        // ND and XO build the same inactive RO rule except for code and owner: requires date-time
        // and forward set, label BJ, default PN, visible.
        if (screenCode.equals(ndCode))
            rule = new RoutingRule(ndPnCode, false, roCode, "", "",
                    false, true, true, false, bjCode, ndCode, pnCode, true);
        else if (screenCode.equals(xoCode))
            rule = new RoutingRule(xoPnCode, false, roCode, "", "",
                    false, true, true, false, bjCode, xoCode, pnCode, true);
        else if (screenCode.equals(enCode))
            rule = new RoutingRule(trCode, true, feCode, "", actEndDateTimeKey, false, false,
                    false, false, enCode, "", "", false);
        else if (screenCode.equals(ipCode))
            rule = new RoutingRule(ipCode, true, feCode, actTravelDurationKey, actStartDateTimeKey, false, false,
                    false, false, ipCode, "", "", false);
        else if (screenCode.equals(cpCode))
            if (isJobComplete)
                rule = new RoutingRule(cpPnCode, true, ActionRules.screenCode, actJobDurationKey, actCpDateTimeKey, true,
                        false, false, false, wrapUpCode, cpCode, pnCode, false);
            else
                rule = new RoutingRule(dnPnCode, false, roCode, actJobDurationKey, actCpDateTimeKey, true,
                        false, true, false, bjCode, cpCode, pnCode, true);
        else if (screenCode.equals(rsbCode))
            if (isJobComplete && !resolvedRule.equals(dnErCode))
                rule = new RoutingRule(cpPnCode, true, ActionRules.screenCode, "", "", true,
                        false, false, false, "", cpCode, pnCode, false);
            else
                rule = new RoutingRule(dnPnCode, false, roCode, "", "", true,
                        false, true, false, "", cpCode, pnCode, true);
        else if (screenCode.equals(bjCode))
            if (resolvedRule.equals(cpErCode))
                rule = new RoutingRule(dnErCode, true, feCode, actWrapUpDurationKey, "", false,
                        false, true, true, bjCode, cpCode, pnCode, true);
            else {
                // CP-PN steps on to DN-PN and any other rule, such as CP-CF, to DN-CF; CP-ER took
                // the branch above.
                String nextRule = resolvedRule.equals(cpPnCode) ? dnPnCode : dnCfCode;
                rule = new RoutingRule(nextRule, false, roCode, actWrapUpDurationKey, "", false,
                        false, true, true, bjCode, cpCode, pnCode, true);
            }

        return rule;
    }

    /**
     * Returns an empty string unless a case applies: AS and ND-CF lead to EN, TR to EN when
     * complete or IP otherwise, IP to IP only when complete, and CP-PN, CP-ER or CP-CF to BJ.
     */
    private static String nextStepCode(String currentRule, boolean isComplete) {
        String code = "";

        if (currentRule.equals(asCode) || currentRule.equals(ndCfCode))
            code = enCode;
        else if (currentRule.equals(trCode))
            code = isComplete ? enCode : ipCode;
        else if (currentRule.equals(ipCode) && isComplete)
            code = ipCode;
        else if (currentRule.equals(cpPnCode) ||
                currentRule.equals(cpErCode) ||
                currentRule.equals(cpCfCode))
            code = bjCode;

        return code;
    }

    /**
     * Returns a new raw list of step codes in fixed order, ND then XO then CP or RSB, each added
     * only when its flag is true; a rule outside these groups, such as CP-PN, gives an empty list.
     */
    public static List collectPending(String resolvedRule, boolean isNDPending,
                                      boolean isXOPending, boolean isCPPending) {
        ArrayList pendingSteps = new ArrayList();

        if (resolvedRule.equals(asCode)
                || resolvedRule.equals(trCode)
                || resolvedRule.equals(ndCfCode)
                || resolvedRule.equals(ndErCode)
                || resolvedRule.equals(xoErCode)) {
            addIfEnabled(pendingSteps, ndCode, isNDPending);
            addIfEnabled(pendingSteps, xoCode, isXOPending);
        }
        else if (resolvedRule.equals(ipCode)) {
            addIfEnabled(pendingSteps, ndCode, isNDPending);
            addIfEnabled(pendingSteps, xoCode, isXOPending);
            // The CP step reaches buildRule's CP branch, which picks CP-PN or DN-PN from the
            // completion flag alone.
            addIfEnabled(pendingSteps, cpCode, isCPPending);
        }
        else if (resolvedRule.equals(cpErCode) || resolvedRule.equals(dnErCode)) {
            addIfEnabled(pendingSteps, ndCode, isNDPending);
            addIfEnabled(pendingSteps, xoCode, isXOPending);
            // The screen buildRule matches to choose between CP-PN and DN-PN.
            addIfEnabled(pendingSteps, rsbCode, isCPPending);
        }

        return pendingSteps;
    }

    private static String durationKeyFor(String screenCode) {
        String key = "";

        if (screenCode.equals(trCode))
            key = actTravelDurationKey;
        else if (screenCode.equals(ipCode))
            key = actJobDurationKey;
        else if (screenCode.equals(cpPnCode)
                || screenCode.equals(cpErCode)
                || screenCode.equals(cpCfCode))
            key = actWrapUpDurationKey;

        return key;
    }

    private static void addIfEnabled(List bag, String item, boolean isEnabled) {
        if (isEnabled)
            bag.add(item);
    }
}
