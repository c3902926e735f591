/*
 * Marker subtype that submit routes to the single write consumer thread.
 */
package it.ixdevex.database.queue;

public class WriteOperation extends DatabaseOperation {

	public WriteOperation() {
		super();
	}

}
