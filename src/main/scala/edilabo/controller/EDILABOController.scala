/*
 * An empty controller class with no members or behaviour.
 */
package edilabo.controller

class EDILABOController
