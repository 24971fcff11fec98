/*
 * Operator form kept by OperatorBox, which uses it only in toString.
 */
package us.evveno.android.layout;

public enum OperatorForm {Prefix, Infix, Postfix}
