/*
 * Stand-in for the PlugPDF SDK's form field base.
 */
package com.epapyrus.plugpdf.core.annotation.acroform;

public class BaseField {
}
