/*
 * Holds a work order's comments as a set of Comment items over a tree node and applies read, add,
 * edit, delete and undo requests to them. The three-argument handleAction dispatches on the
 * request's action string. Adds and edits reject empty text unless master data allows it for the
 * work order's SMSBUID value, and they reject a clash with an existing comment. Deleting a comment
 * added in this session removes it, while other deletions are marked "-" and hidden from reads by
 * the "Action != '-'" filter. The four-argument handleAction reports required comment types that
 * are missing. The private methods repeat the dispatch branches one per method.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import static com.calbevel.workassure.ir.businesslogic.records.Comment.ACTION_ADDED;
import static com.calbevel.workassure.ir.businesslogic.records.Comment.ACTION_DELETED;
import static com.calbevel.workassure.ir.businesslogic.records.Comment.ACTION_MODIFIED;
import static com.calbevel.workassure.ir.businesslogic.records.Comment.EDIT_FULL;
import static com.calbevel.workassure.ir.businesslogic.records.Comment.actionKey;
import static com.calbevel.workassure.ir.businesslogic.records.Comment.commentEditKey;
import static com.calbevel.workassure.ir.businesslogic.records.Comment.commentLineNumKey;
import static com.calbevel.workassure.ir.businesslogic.records.Comment.commentTextKey;
import static com.calbevel.workassure.ir.businesslogic.records.Comment.commentTypeKey;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.TreeNode;

final class CommentList extends BaseItemSet {
    /**
     * Query templates filled with String.format and passed to JobUtil filtering and lookup.
     * Comments are matched by type alone or by type plus line number.
     */
    private static final String notDeletedFormat = "Action != '%s'";
    private static final String matchTypeFormat = "CommentType = '%s'";
    private static final String matchTypeAndLineFormat = "CommentType = '%s' AND CommentLineNum = '%s'";
    /**
     * Lower-case field name, used only for the master-data lookup of a comment type's description.
     */
    private static final String matchTypeLowerFormat = "commenttype = '%s'";
    private static final String msgErrDupCommentKey = "MsgErrDupComment";
    private static final String msgErrCommentTextReqKey = "MsgErrCommentTextReq";
    private static final String msgErrCommentReqKey = "MsgErrCommentReq";

    /**
     * Every child node of the set is wrapped as a Comment. The boolean argument is ignored.
     */
    @Override
    protected final BaseItem createItem(TreeNode node, boolean unused) { return new Comment(node, (byte) 0); }

    public CommentList(TreeNode node, boolean dirtyEnabled) {
        super(node, true, dirtyEnabled);
        getModel().setUndo(true);
    }

    private static Comment addItem(TreeNode node) { return new Comment(node, (byte) 0); }

    /**
     * Folds this list's pending changes into the other list, then makes this list hold the merged
     * items. Each comment here is matched in the other list by type and line number. If a match
     * exists and this comment has any action, the match is reset and overwritten. If no match
     * exists, only a "+" comment is copied in as a new item. Both sets are inactive for the
     * duration of the merge.
     */
    private void mergeFrom(CommentList comments) {
        CommentList currentComments = comments;
        comments.setActive(false);
        setActive(false);
        JobUtil.addOriginalCopy(this.getModel(), currentComments.getModel());

        for (Comment comment : (java.util.List<Comment>) this.listItems()) {
            String action = comment.getValue(actionKey);
            String query = String.format(matchTypeAndLineFormat, comment.getValue(commentTypeKey), comment.getValue(commentLineNumKey));
            Comment current = (Comment) JobUtil.findFirstJob(currentComments, query);
            if (current != null) {
                if (!action.equals("")) {
                    current.reset();
                    current.copyFrom(comment);
                }
            } else if (action.equals(ACTION_ADDED)) {
                ((Comment) currentComments.createNew()).copyFrom(comment);
            }
        }

        // Clearing before addAllFrom ensures this list ends with exactly the merged set and no
        // leftovers from before.
        this.clearItems();
        this.addAllFrom(currentComments);
        currentComments.setActive(true);
        this.setActive(true);
    }

    /**
     * True when at least one comment, deleted ones included, has SignalMeasureRelated set to '1'.
     */
    private boolean hasSignalMeasureComments() { return JobUtil.filterList(this.getItems(), "SignalMeasureRelated = '1'").size() > 0; }

    public final void handleAction(RequestInfo request, WorkOrder2 workOrder) {
        String action = request.getAction();
        String list;
        // An empty action is treated the same as a read. The list is returned only when
        // applyJobByName returns false.
        if ("".equals(action) || action.equals("ActionRead")) {
            if (!JobUtil.applyJobByName(request, this)) {
                // The local variable list holds the filter query here, and later the comment type
                // or the comment text.
                list = String.format(notDeletedFormat, ACTION_DELETED);
                java.util.List readComments = JobUtil.filterList(this.getItems(), list);
                request.getStatus().setResultsAndComplete(readComments, this.isReadOnly());
            }
        } else if (action.equals("ActionUndo")) {
            this.recalculate();
        } else if (action.equals("ActionAdd")) {
            // Adds are silently ignored when the work order's EditMode is "RO". No failure is
            // reported in that case.
            if (!workOrder.getValue("EditMode").equals("RO")) {
                MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
                String commentText = request.getDataValue(commentTextKey);
                // Text is required unless master data permits empty comments for this work order's
                // SMSBUID value.
                if (!masterData.isCommentEmptyAllowed(workOrder.getValue("SMSBUID")) && commentText.equals("")) {
                    JobUtil.addFailureList(request, msgErrCommentTextReqKey);
                } else {
                    list = request.getDataValue(commentTypeKey);
                    action = ACTION_ADDED;
                    String matchQuery = String.format(matchTypeFormat, list);
                    // The match is by type only, so at most one live comment of a given type can
                    // exist after an add.
                    Comment matchedComment = (Comment) JobUtil.findFirstJob(this, matchQuery);
                    boolean duplicate = false;
                    if (matchedComment != null) {
                        // A match marked "-" is replaced rather than rejected. It is removed, and
                        // the new comment carries "*" instead of "+". Any other match fails as a
                        // duplicate.
                        if (!matchedComment.getValue(actionKey).equals(ACTION_DELETED)) {
                            JobUtil.addFailureFromRecord(request, msgErrDupCommentKey, matchedComment);
                            duplicate = true;
                        } else {
                            action = ACTION_MODIFIED;
                            this.removeItem(matchedComment.getKey());
                        }
                    }

                    if (!duplicate) {
                        Comment newComment = (Comment) this.createNew();
                        // Request inputs are copied first, then copyFields applies the request's
                        // fields starting from the comment type key.
                        JobUtil.copyParamsMode(request.getInputs(), newComment, false);
                        JobUtil.copyFields(request, commentTypeKey, newComment);
                        newComment.setValue(actionKey, action);
                        newComment.setValue(commentEditKey, EDIT_FULL);
                    }
                }
            }
        } else if (action.equals("ActionEdit")) {
            // The edit target is the original record when it is still in this list. Otherwise,
            // unless EditMode is "RO", it is the comment with the original's type and line number.
            // With no target, nothing changes.
            Comment original = (Comment) request.getOriginalData();
            Comment target = null;
            String matchQuery;
            if (original != null) {
                if (this.containsItem(original)) {
                    target = original;
                } else if (!workOrder.getValue("EditMode").equals("RO")) {
                    matchQuery = String.format(matchTypeAndLineFormat, original.getValue(commentTypeKey),
                            original.getValue(commentLineNumKey));
                    target = (Comment) JobUtil.findFirstJob(this, matchQuery);
                }
            }

            if (target != null) {
                MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
                list = request.getDataValue(commentTextKey);
                if (!masterData.isCommentEmptyAllowed(workOrder.getValue("SMSBUID")) && list.equals("")) {
                    JobUtil.addFailureList(request, msgErrCommentTextReqKey);
                } else {
                    // The clash check uses the requested new type with the target's line number.
                    // Finding the target itself is allowed, so an edit that keeps its type passes.
                    matchQuery = String.format(matchTypeAndLineFormat, request.getDataValue(commentTypeKey),
                            target.getValue(commentLineNumKey));
                    Comment existing = (Comment) JobUtil.findFirstJob(this, matchQuery);
                    if (existing != null && target != existing) {
                        JobUtil.addFailureFromRecord(request, msgErrDupCommentKey, existing);
                    } else {
                        JobUtil.copyParamsMode(request.getInputs(), target, false);
                        JobUtil.copyFields(request, commentTypeKey, target);
                        // Only an unchanged comment becomes "*", so a comment still marked "+"
                        // stays an add.
                        if (target.getValue(actionKey).equals("")) { target.setValue(actionKey, ACTION_MODIFIED); }
                    }
                }
            }
        } else if (action.equals("ActionDelete")) {
            Comment toDelete = (Comment) request.getOriginalData();
            if (toDelete != null) {
                // A comment added in this session is dropped outright. Any other comment is kept
                // and marked "-", so reads hide it while the deletion stays recorded.
                if (toDelete.getValue(actionKey).equals(ACTION_ADDED)) {
                    this.removeItem(toDelete.getKey());
                } else {
                    toDelete.setValue(actionKey, ACTION_DELETED);
                }
            }
        }

        // The work order is saved after every non-bulk request, whichever branch ran and even when
        // a failure was added.
        if (!request.isBulkRequest()) { workOrder.save(); }

    }

    /**
     * Reports every comment type listed in the given codes that has no comment yet.
     */
    public final void handleAction(RequestInfo request, WorkOrder2 workOrder, String mode, String commentType) {
        // The required types form one "|"-separated string: mode first, then each code list's
        // required comments. The parts are appended with no separator of their own. For example,
        // mode "" with problem codes "A|B|" and task codes "C" gives "A|B|C", which splits into A,
        // B and C.
        StringBuilder codes = new StringBuilder();
        codes.append(mode);
        codes.append(workOrder.getProblemCodes().joinRequiredComments());
        codes.append(workOrder.getTaskCodes().joinRequiredComments());
        codes.append(workOrder.getFindingCodes().joinRequiredComments());
        codes.append(workOrder.getFixCodes().joinRequiredComments());
        codes.append(workOrder.getFaultCodes().joinRequiredComments());
        if (codes.length() != 0) {
            String[] commeTypes = codes.toString().split("\\|");

            for (String code : commeTypes) {
                // Empty entries, such as those from "||", are skipped. A type counts as present
                // when any comment has it, ignoring case.
                if (!code.equals("") && !hasCommentOfType(code)) {
                    String query = String.format(matchTypeLowerFormat, code);
                    // Each missing type adds a failure carrying the commentType reference and the
                    // type's description from master data.
                    JobUtil.addFailureListWithRef(commentType, request, msgErrCommentReqKey, BusinessLogic.getInstance().
                            getMasterData().getCommentTypeDesc(workOrder.getValue("SMSBUID"), query));
                }
            }

        }
    }

    /**
     * Scans all items, including those marked "-", and compares types ignoring case. It stops at
     * the first match.
     */
    private boolean hasCommentOfType(String commentType) {
        for (Comment comment : (java.util.List<Comment>) this.listItems()) {
            if (comment.getValue(commentTypeKey).equalsIgnoreCase(commentType)) { return true; }
        }

        return false;
    }

    /**
     * Same as the read branch: non-deleted comments are returned unless applyJobByName returns
     * true.
     */
    private void replyWithList(RequestInfo requestInfo) {
        if (!JobUtil.applyJobByName(requestInfo, this)) {
            java.util.List readComments = JobUtil.filterList(getItems(), String.format(notDeletedFormat, ACTION_DELETED));
            requestInfo.getStatus().setResultsAndComplete(readComments, isReadOnly());
        }
    }

    /**
     * Adds a new comment from the request, unless the work order is read only.
     */
    private void addComment(RequestInfo requestInfo, WorkOrder2 workOrder2) {
        // Returns before any check when EditMode is "RO", so read-only work orders get no failure
        // message.
        if (workOrder2.getValue("EditMode").equals("RO")) { return; }
        MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
        String commentText = requestInfo.getDataValue(commentTextKey);
        if (!masterData.isCommentEmptyAllowed(workOrder2.getValue("SMSBUID")) && commentText.equals("")) {
            JobUtil.addFailureList(requestInfo, msgErrCommentTextReqKey);
            return;
        }

        String commentType = requestInfo.getDataValue(commentTypeKey);
        String action = ACTION_ADDED;
        String query = String.format(matchTypeFormat, commentType);
        // If a comment of the same type already exists, we check if it was deleted. In this case, we replace it, else error as duplicate
        Comment existingComment = (Comment) JobUtil.findFirstJob(this, query);
        if (existingComment != null) {
            if (!existingComment.getValue(actionKey).equals(ACTION_DELETED)) {
                JobUtil.addFailureFromRecord(requestInfo, msgErrDupCommentKey, existingComment);
                return;
            }

            action = ACTION_MODIFIED;
            removeItem(existingComment.getKey());
        }
        // Reached only when no comment of this type exists or the existing one was marked deleted
        // and has just been removed.
        Comment newComment = (Comment) createNew();
        JobUtil.copyParamsMode(requestInfo.getInputs(), newComment, false);
        JobUtil.copyFields(requestInfo, commentTypeKey, newComment);
        newComment.setValue(actionKey, action);
        newComment.setValue(commentEditKey, EDIT_FULL);
    }

    /**
     * Removes a "+" comment outright and marks any other as "-". A null original is ignored.
     */
    private void deleteComment(RequestInfo requestInfo) {
        Comment original = (Comment) requestInfo.getOriginalData();
        if (original != null) {
            if (original.getValue(actionKey).equals(ACTION_ADDED)) {
                removeItem(original.getKey());
            } else {
                original.setValue(actionKey, ACTION_DELETED);
            }
        }
    }

    /**
     * Holds the same rules as the edit branch of handleAction. The text check is written as its
     * positive form, so the failure is added in the else branch.
     */
    private void editComment(RequestInfo requestInfo, WorkOrder2 workOrder2) {
        Comment target = findEditableComment(requestInfo, workOrder2);
        if (target != null) {
            MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
            String commentText = requestInfo.getDataValue(commentTextKey);
            if (masterData.isCommentEmptyAllowed(workOrder2.getValue("SMSBUID")) || !commentText.equals("")) {
                String query = String.format(matchTypeAndLineFormat, requestInfo.getDataValue(commentTypeKey),
                        target.getValue(commentLineNumKey));
                Comment existingComment = (Comment) JobUtil.findFirstJob(this, query);
                if (existingComment != null && target != existingComment) {
                    JobUtil.addFailureFromRecord(requestInfo, msgErrDupCommentKey, existingComment);
                } else {
                    JobUtil.copyParamsMode(requestInfo.getInputs(), target, false);
                    JobUtil.copyFields(requestInfo, commentTypeKey, target);
                    if (target.getValue(actionKey).equals("")) { target.setValue(actionKey, ACTION_MODIFIED); }
                }
            } else {
                JobUtil.addFailureList(requestInfo, msgErrCommentTextReqKey);
            }
        }
    }

    /**
     * Returns the original when it is in this list. Otherwise, unless EditMode is "RO", it returns
     * the first comment with the original's type and line number. It returns null when there is no
     * original or no match.
     */
    private Comment findEditableComment(RequestInfo requestInfo, WorkOrder2 workOrder2) {
        Comment original = (Comment) requestInfo.getOriginalData();
        Comment target = null;
        if (original != null) {
            if (this.containsItem(original)) {
                target = original;
            } else if (!workOrder2.getValue("EditMode").equals("RO")) {
                String query = String.format(matchTypeAndLineFormat, original.getValue(commentTypeKey),
                        original.getValue(commentLineNumKey));
                target = (Comment) JobUtil.findFirstJob(this, query);
            }
        }

        return target;
    }

}
