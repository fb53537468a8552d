/*
 * An empty package-private final class with no fields or methods.
 */
package com.calbevel.workassure.ir.businesslogic.records;

final class RecordStub {
}
