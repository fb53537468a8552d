/*
 * Wraps a tree node as one survey question record, reading and writing its fields by property name
 * through the inherited getValue and setValue. Flags such as IsVisible, RequiredToClose and
 * IsRootQuestion, and the numeric-looking Ordinal, are held and returned as plain strings with no
 * conversion, so any parsing happens outside this class. Only the constructor taking an extra byte
 * is public; the one-argument constructor is private, so code outside the class builds instances
 * through the byte form.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

final class SurveyQuestion extends BaseItem
{
    /**
     * Property keys for the question's node; each accessor pair below uses exactly one of them.
     */
    public static final String surveyName = "SurveyName";
    public static final String surveyText = "SurveyText";
    public static final String surveyExpectedValues = "SurveyExpectedValues";
    public static final String surveyValue = "SurveyValue";
    public static final String requiredToClose = "RequiredToClose";
    public static final String requiredToCancel = "RequiredToCancel";
    public static final String originalSurvey = "OriginalSurvey";
    public static final String customerResponse = "CustomerResponse";
    public static final String isVisible = "IsVisible";
    public static final String customerDeclined = "CustomerDeclined";
    public static final String ordinal = "Ordinal";
    public static final String isRootQuestion = "IsRootQuestion";
    
    /**
     * Private, so it can only be reached from inside this class; it does the same as the public
     * byte constructor.
     */
    private SurveyQuestion(TreeNode node) 
    {
        super(node);
    }
    
    /**
     * The byte argument is not read; it only distinguishes this public signature from the private
     * one.
     */
    public SurveyQuestion(TreeNode node, byte ignored) 
    {
        super(node);
    }
    
    private java.lang.String getSurveyName() { return getValue(surveyName); }
    /**
     * Inside each setter the parameter hides the static key, so this.surveyName names the static
     * constant and the argument is the value written.
     */
    private void setSurveyName(java.lang.String surveyName) { setValue(this.surveyName, surveyName); }
    
    private java.lang.String getSurveyText() { return getValue(surveyText); }
    private void setSurveyText(java.lang.String surveyText) { setValue(this.surveyText, surveyText); }
    
    private java.lang.String getSurveyExpectedValues() { return getValue(surveyExpectedValues); }
    private void setSurveyExpectedValues(java.lang.String surveyExpectedValues) { setValue(this.surveyExpectedValues, surveyExpectedValues); }
    
    private java.lang.String getSurveyValue() { return getValue(surveyValue); }
    private void setSurveyValue(java.lang.String surveyValue) { setValue(this.surveyValue, surveyValue); }
    
    private java.lang.String getRequiredToClose() { return getValue(requiredToClose); }
    private void setRequiredToClose(java.lang.String requiredToClose) { setValue(this.requiredToClose, requiredToClose); }
    
    private java.lang.String getRequiredToCancel() { return getValue(requiredToCancel); }
    private void setRequiredToCancel(java.lang.String requiredToCancel) { setValue(this.requiredToCancel, requiredToCancel); }
    
    private java.lang.String getOriginalSurvey() { return getValue(originalSurvey); }
    private void setOriginalSurvey(java.lang.String originalSurvey) { setValue(this.originalSurvey, originalSurvey); }
    
    private java.lang.String getCustomerResponse() { return getValue(customerResponse); }
    private void setCustomerResponse(java.lang.String customerResponse) { setValue(this.customerResponse, customerResponse); }
    
    private java.lang.String getIsVisible() { return getValue(isVisible); }
    private void setIsVisible(java.lang.String isVisible) { setValue(this.isVisible, isVisible); }
    
    private java.lang.String getCustomerDeclined() { return getValue(customerDeclined); }
    private void setCustomerDeclined(java.lang.String customerDeclined) { setValue(this.customerDeclined, customerDeclined); }
    
    private java.lang.String getOrdinal() { return getValue(ordinal); }
    private void setOrdinal(java.lang.String ordinal) { setValue(this.ordinal, ordinal); }
    
    private java.lang.String getIsRootQuestion() { return getValue(isRootQuestion); }
    private void setIsRootQuestion(java.lang.String isRootQuestion) { setValue(this.isRootQuestion, isRootQuestion); }
}
