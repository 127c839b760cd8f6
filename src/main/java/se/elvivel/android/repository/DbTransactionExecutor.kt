/*
 * Holds a StDb database reference as a public property, and nothing else.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.StDb

class DbTransactionExecutor(val database: StDb) {

}
