/*
 * An empty class with no fields, methods or behaviour.
 */
package quesu.controller

class QuesuController
