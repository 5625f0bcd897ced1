/*
 * Default ContactDao implementation; it declares no members of its own.
 */
package dao

import dao.itf.ContactDao

class AnormContactDao extends ContactDao
