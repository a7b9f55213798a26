/*
 * Empty spec object; AdCustom passes a new instance to its AdPresenter.
 */
package com.core.adnsdk;

@SuppressWarnings("UnusedDeclaration")
public class AdBaseSpec {
}
