// Stand-in for the maker's data-access library (fr.aquasys.daeau): users (no member is called). Not the original code.
package fr.aquasys.daeau.user.itf

import com.google.inject.ImplementedBy
import javax.inject.Inject

@ImplementedBy(classOf[AnormUserDao])
trait UserDao

class AnormUserDao @Inject()() extends UserDao
