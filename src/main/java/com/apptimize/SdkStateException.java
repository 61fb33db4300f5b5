/*
 * SdkException subtype that adds no fields or constructors of its own.
 */
package com.apptimize;

public class SdkStateException extends SdkException {
}
