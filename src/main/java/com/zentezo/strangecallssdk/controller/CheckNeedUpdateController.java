/*
 * Declares a public controller class with no fields or methods, so it holds no state.
 */
package com.zentezo.strangecallssdk.controller;

public class CheckNeedUpdateController {

}
