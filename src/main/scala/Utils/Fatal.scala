package Utils

/**
 * An error that ends the current job with a message for the user.
 */
class Fatal(message: String) extends Exception(message)
