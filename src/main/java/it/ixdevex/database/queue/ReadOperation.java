/*
 * Marker subtype that submit routes to the read queue and read lock.
 */
package it.ixdevex.database.queue;

public class ReadOperation extends DatabaseOperation {

	public ReadOperation() {
		super();
	}

}
