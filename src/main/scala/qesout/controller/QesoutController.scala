/*
 * An empty class with no fields, methods or behaviour.
 */
package qesout.controller

class QesoutController
