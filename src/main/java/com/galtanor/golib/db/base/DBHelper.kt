/*
 * Declares a DBHelper class that has no members or behaviour.
 */
package com.galtanor.golib.db.base

class DBHelper  {
}
