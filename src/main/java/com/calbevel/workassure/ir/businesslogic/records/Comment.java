/*
 * A work-order comment record that keeps each field as a string value on its tree node, read and
 * written through the inherited getValue and setValue. The public key constants name those fields.
 * CommentList uses them directly to build filter queries and to track each comment's pending
 * change. The Action field holds "*", "+" or "-" (empty means unchanged), and CommentEdit holds an
 * edit-level code.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

final class Comment extends BaseItem {
    public static final String commentTypeKey = "CommentType";
    public static final String commentTextKey = "CommentText";
    public static final String commentEditKey = "CommentEdit";
    public static final String actionKey = "Action";
    public static final String commentDescKey = "CommentDesc";
    public static final String commentLineNumKey = "CommentLineNum";
    public static final String commentConfirmedKey = "CommentConfirmed";
    public static final String signalMeasureRelatedKey = "SignalMeasureRelated";
    /**
     * Pending-change markers stored under Action. CommentList sets "+" on new comments, "*" on
     * edited or re-added ones, and "-" on deleted ones that must stay in the list.
     */
    public static final String ACTION_MODIFIED = "*";
    public static final String ACTION_ADDED = "+";
    public static final String ACTION_DELETED = "-";
    /**
     * Edit-level codes stored under CommentEdit. CommentList gives every comment it creates the
     * full-edit code "FE".
     */
    public static final String EDIT_READ_ONLY = "RO";
    public static final String EDIT_MODIFY_ONLY = "MO";
    public static final String EDIT_FULL = "FE";

    private Comment(TreeNode node) { super(node); }

    /**
     * Public constructor used by CommentList. The byte argument only selects this overload and is
     * never read.
     */
    public Comment(TreeNode node, byte unused) { super(node); }

    private String getCommentType() { return getValue(commentTypeKey); }

    private void setCommentType(String value) { setValue(commentTypeKey, value); }

    private String getCommentText() { return getValue(commentTextKey); }

    private void setCommentText(String value) { setValue(commentTextKey, value); }

    private String getCommentEdit() { return getValue(commentEditKey); }

    private void setCommentEdit(String value) { setValue(commentEditKey, value); }

    private String getAction() { return getValue(actionKey); }

    private void setAction(String value) { setValue(actionKey, value); }

    private String getCommentDesc() { return getValue(commentDescKey); }

    private void setCommentDesc(String value) { setValue(commentDescKey, value); }

    private String getCommentLineNum() { return getValue(commentLineNumKey); }

    private void setCommentLineNum(String value) { setValue(commentLineNumKey, value); }

    private String getCommentConfirmed() { return getValue(commentConfirmedKey); }

    private void setCommentConfirmed(String value) { setValue(commentConfirmedKey, value); }

    private String getSignalMeasureRelated() { return getValue(signalMeasureRelatedKey); }

    private void setSignalMeasureRelated(String value) { setValue(signalMeasureRelatedKey, value); }
}
