/*
 * Keeps a list of material records and handles the read, add, edit, delete and undo requests made
 * on it. handleAction dispatches on the action name and checks required fields through
 * validateRequired. It fills expected quantity bounds from the work order's expected materials
 * through applyExpectedRange, and saves the work order unless the request is bulk. mergeFrom folds
 * local edits into an incoming list, and addFromClasses adds zero-quantity entries for material
 * classes not yet present. removeEmptyMaterials and checkMaterialTotals share one rule: a material
 * needs a nonzero quantity and a type.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class MaterialList
        extends BaseItemSet {

	/**
	 * Filter templates for JobUtil.findFirstJob and the master data lookups. String.format puts
	 * each field value inside the single quotes.
	 */
	private static final String  SEQ_NUM_FILTER               = "MaterialSeqNum = '%s'";
	private static final String  CLASS_FILTER                 = "MaterialClass = '%s'";
	private static final String  CODE_FILTER                  = "Code = '%s'";
	/**
	 * All five fields must match to locate a record in this list when the edited record sent with
	 * a request is not itself held here.
	 */
	private static final String  KEY_FILTER                   = "MaterialType = '%s' AND MaterialClass = '%s' AND OutletNum = '%s' AND "
	        + "MaterialCategory = '%s' AND MaterialSeqNum = '%s'";
	/**
	 * Sort spec for JobUtil.sortList: read replies are ordered by OutletNum under the num_asc
	 * rule.
	 */
	private static final String  ORDER_BY_OUTLET              = "OutletNum num_asc";

	/**
	 * Message keys, not shown text. The first two go with the totals check, and the rest are
	 * reported by validateRequired.
	 */
	private static final String  MSG_ERR_MATERIAL_REQ                = "MsgErrMaterialReq";

	private static final String  MSG_ERR_MATERIAL_OUT_OF_RANGE       = "MsgErrMaterialOutOfRange";

	private static final String  MSG_ERR_MATERIAL_SPOOL_ID_REQ       = "MsgErrMaterialSpoolIDReq";

	private static final String  MSG_ERR_MATERIAL_MEASURE_START_REQ = "MsgErrMaterialMeasureStartReq";

	private static final String  MSG_ERR_MATERIAL_MEASURE_END_REQ   = "MsgErrMaterialMeasureEndReq";

	private static final String  MSG_ERR_MATERIAL_MEASURE_RANGE_INVALID = "MsgErrMaterialMeasureRangeInvalid";

	private static final String  MSG_ERR_MATERIAL_LOT_ID_REQ        = "MsgErrMaterialLotIDReq";

	@Override
	protected final BaseItem createItem( TreeNode treeNode, boolean flag ) {
		// Every child node becomes a MaterialRecord built with the byte 0, the same construction
		// newRecord uses.
		return new MaterialRecord( treeNode, ( byte ) 0 );
	}

	public MaterialList( TreeNode treeNode, boolean flag ) {
		super( treeNode, true, flag );
		// Undo is turned on for the list's model, and handleAction answers ActionUndo by calling
		// recalculate.
		getModel().setUndo( true );
	}

	private static MaterialRecord newRecord( TreeNode treeNode ) {
		return new MaterialRecord( treeNode, ( byte ) 0 );
	}

	/**
	 * Rebuilds this list from the incoming one, matching records by MaterialSeqNum. An incoming
	 * record is overwritten by its local match only when it is unconfirmed and its SMSError is
	 * empty. A local record with no match is added only if it is unconfirmed, so a confirmed
	 * unmatched local record is dropped.
	 */
	public final void mergeFrom( MaterialList materialList ) {
		// Both lists stay inactive until the merge has finished, then both are reactivated.
		materialList.setActive( false );
		setActive( false );
		JobUtil.addOriginalCopy( getModel(), materialList.getModel() );
		Iterator iterator = listItems().iterator();
		while ( iterator.hasNext() ) {
			MaterialRecord materialRecord = ( MaterialRecord ) iterator.next();
			MaterialRecord existing = ( MaterialRecord ) JobUtil.findFirstJob( materialList, String.format( SEQ_NUM_FILTER, materialRecord.getValue( "MaterialSeqNum" ) ) );
			if ( existing != null ) {
				// Example: an incoming record with MaterialSeqNum 7 that is confirmed keeps its
				// own values. If it is unconfirmed with a blank SMSError, it is reset and then
				// takes every field of local record 7.
				if ( !existing.isConfirmed() && existing.getValue( "SMSError" ).equals( "" ) ) {
					existing.reset();
					existing.copyFrom( materialRecord );
				}
				continue;
			}
			if ( !materialRecord.isConfirmed() ) {
				( ( MaterialRecord ) materialList.createNew() ).copyFrom( materialRecord );
			}
		}
		// This list is emptied only after the incoming list is complete, because the loop above
		// still reads local items.
		clearItems();
		addAllFrom( materialList );
		materialList.setActive( true );
		setActive( true );
	}

	/**
	 * Adds a placeholder material for each class in the handler when no material of that
	 * MaterialClass exists in this list yet. Classes that already have one are skipped.
	 */
	public final void addFromClasses( MaterialClassHandler materialClassHandler ) {
		setActive( false );
		MasterDataLookup masterDataLookup = BusinessLogic.getInstance().getMasterData();
		Iterator iterator = materialClassHandler.listItems().iterator();
		while ( iterator.hasNext() ) {
			MaterialClassRecord materialClassRecord = ( MaterialClassRecord ) iterator.next();
			String materialClass = materialClassRecord.getValue( "MaterialClass" );
			if ( JobUtil.findFirstJob( this, String.format( CLASS_FILTER, materialClass ) ) == null ) {
				MaterialRecord materialRecord = ( MaterialRecord ) createNew();
				materialRecord.copyFrom(materialClassRecord);
				// Units come from master data looked up by class code, not from the class record.
				String units = masterDataLookup.getMaterialClassUnits( String.format( CODE_FILTER, materialClass ) );
				materialRecord.setValue( "MaterialUnits", units );
				materialRecord.setValue( "MaterialQuantity", "0" );
				materialRecord.setValue( "MaterialConfirmed", "0" );
				// The new record's own key becomes its MaterialSeqNum, the value mergeFrom later
				// matches on.
				materialRecord.setValue( "MaterialSeqNum", materialRecord.getKey() );
				materialRecord.setValue( "Action", "+" );
			}
		}
		setActive( true );
	}

	/**
	 * Drops every material whose quantity reads as 0.0 or whose MaterialType is blank.
	 * checkMaterialTotals reports the same condition as MSG_ERR_MATERIAL_REQ.
	 */
	public final void removeEmptyMaterials() {
		// Keys are gathered first and removed after the loop, so the list is not changed while it
		// is being iterated.
		ArrayList<String> toRemove = new ArrayList<>();
		Iterator iterator = listItems().iterator();
		while ( iterator.hasNext() ) {
			MaterialRecord materialRecord = ( MaterialRecord ) iterator.next();
			double quantity = StringUtils.toDoubleOrZero( materialRecord.getValue( "MaterialQuantity" ) );
			String materialType = materialRecord.getValue( "MaterialType" );
			if ( quantity == 0.0 || materialType.equals( "" ) ) {
				toRemove.add( materialRecord.getKey() );
			}
		}
		for ( String key : toRemove ) {
			removeItem( key );
		}
	}

	/**
	 * Dispatches on the request's action name. An unrecognised action changes nothing but still
	 * reaches the save at the end.
	 */
	public final void handleAction( RequestInfo p_ReqInfo, WorkOrder2 p_WorkOrder2 ) {
		RequestInfo requestInfo = p_ReqInfo;
		String s = requestInfo.getAction();
		// An empty action counts as a read. The items are replied sorted by outlet only when
		// applyJobByName returns false.
		if ( "".equals( s ) || s.equals( "ActionRead" ) ) {
			if ( !JobUtil.applyJobByName( p_ReqInfo, this ) ) {
				List sorted = JobUtil.sortList( getItems(), new String[] {
				        ORDER_BY_OUTLET
				} );
				requestInfo.getStatus().setResultsAndComplete( sorted, isReadOnly() );
			}
		}
		else if ( s.equals( "ActionUndo" ) ) {
			recalculate();
		} else if ( s.equals( "ActionAdd" ) ) {
			MaterialRecord materialRecord;
			// Adds happen only in EditMode FE. The mode test comes first, so validateRequired and
			// its failure messages run only in FE mode, and a failed validation creates no record.
			if ( p_WorkOrder2.getValue( "EditMode" ).equals( "FE" ) && validateRequired( p_ReqInfo ) ) {
				materialRecord = ( MaterialRecord )  createNew();
				JobUtil.copyParamsMode( p_ReqInfo.getInputs(), materialRecord, false );
				JobUtil.copyFields( p_ReqInfo, "MaterialType", materialRecord );
				JobUtil.copyFields( p_ReqInfo, "MaterialClass", materialRecord );

				// a return reason marks the material as removed
				String returnCode = p_ReqInfo.getDataField("ReturnReason", "Code");
				if (!returnCode.equals("")) {
					materialRecord.setValue( "Action", "-" );
				} else {
					materialRecord.setValue( "Action", "+" );
				}

				JobUtil.copyFields( p_ReqInfo, "ReturnReason", materialRecord );
				// The fresh key doubles as MaterialSeqNum so that later merges can match this
				// record.
				materialRecord.setValue( "MaterialSeqNum", materialRecord.getKey() );
				materialRecord.setValue( "MaterialReturnReason", returnCode );

				String returnDesc = p_ReqInfo.getDataField("ReturnReason", "Desc");
				materialRecord.setValue( "MaterialReturnDesc", returnDesc );
				materialRecord.setValue( "CreateDateTime", DateUtils.formatNow() );
				LogonSession logonSession = BusinessLogic.getInstance().getUserSession().getLogonSession();
				materialRecord.setValue( "LoginID", logonSession.getValue( "LoginID" ) );
				materialRecord.setValue( "UserUID", logonSession.getValue( "UserUID" ) );
				// Fills MinExpected and MaxExpected from the work order's expected materials
				// unless the record is a return.
				applyExpectedRange( materialRecord, p_WorkOrder2.getExpectedMaterial() );
			}
		} else if ( s.equals( "ActionEdit" ) ) {
			// The original data may be a record not held in this list. Outside FE mode such a
			// record is ignored. In FE mode the list's own record is looked up by the five
			// KEY_FILTER fields, and the result may be null.
			MaterialRecord materialRecord = ( MaterialRecord ) p_ReqInfo.getOriginalData();
			if ( materialRecord != null && !containsItem( materialRecord ) ) {
				if ( !p_WorkOrder2.getValue( "EditMode" ).equals( "FE" ) )
					materialRecord = null;
				else {
					String filter = String.format( KEY_FILTER, new Object[] {
					        materialRecord.getValue( "MaterialType" ), materialRecord.getValue( "MaterialClass" ), materialRecord.getValue( "OutletNum" ),
					        materialRecord.getValue( "MaterialCategory" ), materialRecord.getValue( "MaterialSeqNum" )
					} );
					materialRecord = ( MaterialRecord ) JobUtil.findFirstJob( this, filter );
				}
			}
			if ( materialRecord != null && validateRequired( p_ReqInfo ) ) {
				JobUtil.copyParamsMode( p_ReqInfo.getInputs(), materialRecord, false );
				JobUtil.copyFields( p_ReqInfo, "MaterialType", materialRecord );
				// CreateDateTime, LoginID and UserUID are filled only when blank, so an edit keeps
				// the values the record was created with.
				if ( "".equals( materialRecord.getValue( "CreateDateTime" ) ) )
					materialRecord.setValue( "CreateDateTime", DateUtils.formatNow() );
				LogonSession logonSession = BusinessLogic.getInstance().getUserSession().getLogonSession();
				if ( "".equals( materialRecord.getValue( "LoginID" ) ) ) materialRecord.setValue( "LoginID", logonSession.getValue( "LoginID" ) );
				String userUID = materialRecord.getValue("UserUID");
				if ("".equals(userUID))	{
					userUID = logonSession.getValue("UserUID");
					materialRecord.setValue("UserUID", userUID);
				}

				applyExpectedRange( materialRecord, p_WorkOrder2.getExpectedMaterial() );
			}
		} else if ( s.equals( "ActionDelete" ) ) {
			MaterialRecord materialRecord = ( MaterialRecord ) p_ReqInfo.getOriginalData();
			// Confirmed materials are never removed. The key comes from the request's original
			// data.
			if ( materialRecord != null && !materialRecord.isConfirmed() ) removeItem( materialRecord.getKey() );
		}
		// Bulk requests skip this per-request save of the work order.
		if ( !p_ReqInfo.isBulkRequest() ) p_WorkOrder2.save();
	}

	/**
	 * Reports the first material without quantity or type, and every material class whose
	 * total quantity lies outside its expected range.
	 */
	private void checkMaterialTotals( RequestInfo requestInfo, String source ) {
		boolean errorReported = false;
		// Running totals keyed by MaterialClass. Each value is a detached MaterialRecord carrying
		// the class, its description, both bounds and the summed quantity.
		HashMap totals = new HashMap();
		for ( Iterator iterator = listItems().iterator(); iterator.hasNext(); ) {
			MaterialRecord materialRecord = ( MaterialRecord ) iterator.next();
			String materialType = materialRecord.getValue( "MaterialType" );
			double quantity = StringUtils.toDoubleOrZero( materialRecord.getValue( "MaterialQuantity" ) );
			if ( quantity == 0.0 || materialType.equals( "" ) ) {
				// Only the first empty material raises a failure. Later empty ones are skipped
				// silently, and no empty material counts toward any total.
				if ( !errorReported ) {
					JobUtil.addFailureFromRecordWithRef( source, requestInfo, MSG_ERR_MATERIAL_REQ, materialRecord );
					errorReported = true;
				}
				continue;
			}
			// Returned (Action -) or confirmed materials are left out of the totals unless
			// MaterialConfirmed is exactly "1". Materials without MinExpected have no range and
			// are left out too.
			if ( ( materialRecord.getValue( "Action" ).equals( "-" ) || materialRecord.isConfirmed() ) && !"1".equals( materialRecord.getValue( "MaterialConfirmed" ) ) ) continue;
			if ( materialRecord.getValue( "MinExpected" ).equals( "" ) ) continue;
			String materialClass = materialRecord.getValue( "MaterialClass" );
			MaterialRecord total = ( MaterialRecord ) totals.get( materialClass );
			if ( total == null ) {
				total = new MaterialRecord( new Node( "" ) );
				totals.put( materialClass, total );
				total.setValue( "MaterialClass", materialClass );
				total.setValue( "MaterialClassDesc", materialRecord.getValue( "MaterialClassDesc" ) );
				total.setValue( "MinExpected", materialRecord.getValue( "MinExpected" ) );
				total.setValue( "MaxExpected", materialRecord.getValue( "MaxExpected" ) );
			}
			// A new total starts blank, is read as 0, and then gains each quantity. Example: with
			// bounds 5 to 10, quantities 4 and 3 give 7, which passes; quantities 4 and 8 give 12,
			// which fails.
			total.setValue( "MaterialQuantity", Double.toString( StringUtils.toDoubleOrZero( total.getValue( "MaterialQuantity" ) ) + StringUtils.toDoubleOrZero( materialRecord.getValue( "MaterialQuantity" ) ) ) );
		}
		Iterator iterator = totals.values().iterator();
		while ( iterator.hasNext() ) {
			MaterialRecord materialRecord = ( MaterialRecord ) iterator.next();
			double quantity = StringUtils.toDoubleOrZero( materialRecord.getValue( "MaterialQuantity" ) );
			double minExpected = StringUtils.toDoubleOrZero( materialRecord.getValue( "MinExpected" ) );
			double maxExpected = StringUtils.toDoubleOrZero( materialRecord.getValue( "MaxExpected" ) );
			// Both bounds are inclusive: a total equal to MinExpected or MaxExpected passes.
			boolean inRange = !( quantity > maxExpected || quantity < minExpected );
			if ( inRange ) continue;
			JobUtil.addFailureFromRecordWithRef( source, requestInfo, MSG_ERR_MATERIAL_OUT_OF_RANGE, materialRecord );
		}
	}

	/**
	 * Gives the same read reply as the first branch of handleAction.
	 */
	private void replyWithList( RequestInfo requestInfo ) {
		if ( !JobUtil.applyJobByName( requestInfo, this ) ) {
			List sorted = JobUtil.sortList( getItems(), new String[] {
			        ORDER_BY_OUTLET
			} );
			requestInfo.getStatus().setResultsAndComplete( sorted, isReadOnly() );
		}
	}

	/**
	 * Same steps as the ActionAdd branch of handleAction: the FE mode and validation checks come
	 * first. The record then gets Action - when a return reason code is given, and + otherwise.
	 */
	private void handleAdd( RequestInfo requestInfo, WorkOrder2 workOrder2 ) {
		if ( workOrder2.getValue( "EditMode" ).equals( "FE" ) && validateRequired( requestInfo ) ) {
			MaterialRecord materialRecord = ( MaterialRecord ) createNew();
			JobUtil.copyParamsMode( requestInfo.getInputs(), materialRecord, false );
			JobUtil.copyFields( requestInfo, "MaterialType", materialRecord );
			JobUtil.copyFields( requestInfo, "MaterialClass", materialRecord );

			String returnCode = requestInfo.getDataField("ReturnReason", "Code");
			if (!returnCode.equals("")) {
				materialRecord.setValue( "Action", "-" );
			} else {
				materialRecord.setValue( "Action", "+" );
			}

			JobUtil.copyFields( requestInfo, "ReturnReason", materialRecord );
			materialRecord.setValue( "MaterialSeqNum", materialRecord.getKey() );
			materialRecord.setValue( "MaterialReturnReason", returnCode );

			String returnDesc = requestInfo.getDataField("ReturnReason", "Desc");
			materialRecord.setValue( "MaterialReturnDesc", returnDesc );
			materialRecord.setValue( "CreateDateTime", DateUtils.formatNow() );
			LogonSession logonSession = BusinessLogic.getInstance().getUserSession().getLogonSession();
			materialRecord.setValue( "LoginID", logonSession.getValue( "LoginID" ) );
			materialRecord.setValue( "UserUID", logonSession.getValue( "UserUID" ) );
			applyExpectedRange( materialRecord, workOrder2.getExpectedMaterial() );
		}
	}

	private static void applyExpectedRange( MaterialRecord materialRecord, MaterialClassHandler materialClassHandler ) {
		// Nothing happens when the handler is empty, when the record is a return (Action -, in any
		// case), or when MinExpected is already set, so earlier bounds are kept.
		if ( materialClassHandler.size() != 0 && !materialRecord.getValue( "Action" ).equalsIgnoreCase( "-" ) && materialRecord.getValue( "MinExpected" ).equals( "" ) ) {
			MaterialClassRecord materialClassRecord = ( MaterialClassRecord ) JobUtil.findFirstJob( materialClassHandler, String.format( CLASS_FILTER, materialRecord.getValue( "MaterialClass" ) ) );
			// Without a class record of the same MaterialClass, both bounds stay blank.
			if ( materialClassRecord != null ) {
				materialRecord.setValue( "MinExpected", materialClassRecord.getValue( "MinExpected" ) );
				materialRecord.setValue( "MaxExpected", materialClassRecord.getValue( "MaxExpected" ) );
			}
		}
	}

	/**
	 * Same lookup and update as the ActionEdit branch of handleAction.
	 */
	private void handleEdit( RequestInfo requestInfo, WorkOrder2 workOrder2 ) {
		MaterialRecord materialRecord = ( MaterialRecord ) requestInfo.getOriginalData();
		if ( materialRecord != null && !containsItem( materialRecord ) ) {
			if ( !workOrder2.getValue( "EditMode" ).equals( "FE" ) )
				materialRecord = null;
			else {
				String filter = String.format( KEY_FILTER, new Object[] {
				        materialRecord.getValue( "MaterialType" ), materialRecord.getValue( "MaterialClass" ), materialRecord.getValue( "OutletNum" ),
				        materialRecord.getValue( "MaterialCategory" ), materialRecord.getValue( "MaterialSeqNum" )
				} );
				materialRecord = ( MaterialRecord ) JobUtil.findFirstJob( this, filter );
			}
		}
		if ( materialRecord != null && validateRequired( requestInfo ) ) {
			JobUtil.copyParamsMode( requestInfo.getInputs(), materialRecord, false );
			JobUtil.copyFields( requestInfo, "MaterialType", materialRecord );
			if ( "".equals( materialRecord.getValue( "CreateDateTime" ) ) )
				materialRecord.setValue( "CreateDateTime", DateUtils.formatNow() );
			LogonSession logonSession = BusinessLogic.getInstance().getUserSession().getLogonSession();
			if ( "".equals( materialRecord.getValue( "LoginID" ) ) ) materialRecord.setValue( "LoginID", logonSession.getValue( "LoginID" ) );
			String userUID = materialRecord.getValue("UserUID");
			if ("".equals(userUID))	{
				userUID = logonSession.getValue("UserUID");
				materialRecord.setValue("UserUID", userUID);
			}

			applyExpectedRange( materialRecord, workOrder2.getExpectedMaterial() );
		}
	}

	private void handleDelete( RequestInfo requestInfo ) {
		MaterialRecord materialRecord = ( MaterialRecord ) requestInfo.getOriginalData();
		// Same rule as ActionDelete: a confirmed material stays.
		if ( materialRecord != null && !materialRecord.isConfirmed() ) removeItem( materialRecord.getKey() );
	}

	/**
	 * Checks stop at the first failure, and only that failure is reported. A true result means the
	 * request may be applied.
	 */
	private static boolean validateRequired( RequestInfo requestInfo ) {
		boolean valid = false;
		// A LotID is demanded only when the chosen material type's LotIDRequired field is "1".
		// This check comes before all the others.
		boolean lotIdRequired = "1".equals( requestInfo.getDataField( "MaterialType", "LotIDRequired" ) );
		if ( lotIdRequired && requestInfo.getDataValue( "LotID" ).equals( "" ) ) {
			JobUtil.addFailureList( requestInfo, MSG_ERR_MATERIAL_LOT_ID_REQ );
		}
		else if ( !requestInfo.getDataField( "MaterialClass", "MaterialCategory" ).equals( "2" ) ) {
			valid = true;
		}
		else if ( requestInfo.getDataValue( "SpoolID" ).equals( "" ) ) {
			JobUtil.addFailureList( requestInfo, MSG_ERR_MATERIAL_SPOOL_ID_REQ );
		}
		else if ( requestInfo.getDataValue( "MeasureStart" ).equals( "" ) ) {
			JobUtil.addFailureList( requestInfo, MSG_ERR_MATERIAL_MEASURE_START_REQ );
		}
		else if ( requestInfo.getDataValue( "MeasureEnd" ).equals( "" ) ) {
			JobUtil.addFailureList( requestInfo, MSG_ERR_MATERIAL_MEASURE_END_REQ );
		}
		else if ( StringUtils.toLongOrZero( requestInfo.getDataValue( "MeasureStart" ) ) >= StringUtils.toLongOrZero( requestInfo.getDataValue( "MeasureEnd" ) ) ) {
			JobUtil.addFailureList( requestInfo, MSG_ERR_MATERIAL_MEASURE_RANGE_INVALID );
		}
		else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Returns {@code true} if the request carries a material type that requires a LotID.
	 */
	private static boolean requiresLotId( RequestInfo requestInfo ) {
		return "1".equals( requestInfo.getDataField( "MaterialType", "LotIDRequired" ) );
	}

	/**
	 * Locates the MaterialRecord being edited. A record not in this list is looked up by its
	 * key fields in full edit mode; otherwise {@code null} is returned.
	 */
	private MaterialRecord findEditTarget( RequestInfo requestInfo, WorkOrder2 workOrder2 ) {
		MaterialRecord r = ( MaterialRecord ) requestInfo.getOriginalData();
		if ( r == null ) {
			r = null;
		}
		else if ( containsItem( r ) ) {
			// already in the list, use as-is
		}
		else if ( !workOrder2.getValue( "EditMode" ).equals( "FE" ) ) {
			r = null;
		}
		else {
			// A record already in the list is returned as it is. Otherwise, in FE mode, all five
			// fields must match, and no match gives null.
			String filter = String.format( KEY_FILTER, new Object[] {
			        r.getValue( "MaterialType" ),
			        r.getValue( "MaterialClass" ),
			        r.getValue( "OutletNum" ),
			        r.getValue( "MaterialCategory" ),
			        r.getValue( "MaterialSeqNum" )
			} );
			r = ( MaterialRecord ) JobUtil.findFirstJob( this, filter );
		}
		return r;
	}

}
