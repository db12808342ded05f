/*
 * Holds one condition of a data request as three strings set one by one; Params gathers these
 * through addCondition.
 */
package com.rendara.data;

/**
 * One condition of a data request, e.g. {"field":"letter","operator":"like","value":"ab%"}.
 */
public class ConditionsItem {
    private String field;
    private String operator;
    private String value;

    public void setField(String field) {
        this.field = field;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
