/*
 * Keeps every connection of the model in one list, appended in the order they are added. Finding a
 * connection by ID is a linear scan that rebuilds each ID from the current event names. The two
 * sorts reorder the list in place, by ID or by name. toJSON writes the whole list as one array by
 * calling each Connection's own toJSON in list order.
 */
package dordaNex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONWriter;

// --------------------------------------------------------------------
// ConnectionData class: all connections of the model, in the order added
// until sorted
// --------------------------------------------------------------------
//   Attributes:
//     List<Connection> connections: the connections

class ConnectionData 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private List<Connection> connections;

	// --------------------------------------------------------------------
	// Sorters
	// --------------------------------------------------------------------
	// by ID (source name, index, destination name)
	private static class IDSorter implements Comparator<Connection> 
	{
		public int compare(Connection o1, Connection o2) 
		{
			// Plain compareTo is case-sensitive, so "Zulu_1_X" sorts before "alpha_1_X" because
			// capitals have lower character codes.
			return o1.getID().compareTo(o2.getID());
		}
	}

	// by name, ignoring case like the event name sort
	private static class NameSorter implements Comparator<Connection> 
	{
		public int compare(Connection o1, Connection o2) 
		{
			// With case ignored, "rome" and "Rome" compare equal; List.sort is stable, so such
			// ties keep their current order.
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	ConnectionData()
	{
		connections = new ArrayList<Connection>();
	}

	// -------------
	// Maintenance
	// -------------
	public void addConnection(Connection c)
	{
		connections.add(c);
	}

	public Connection getConnection(int idx)
	{
		return connections.get(idx);
	}

	// method for finding a connection by its ID (see Connection.makeID), null if none
	public Connection getConnectionByID(String id)
	{
		// Returns the first match in list order; each getID call concatenates names afresh, so the
		// search costs one string build per connection.
		for (int i=0; i<connections.size(); i++)
		{
			if (connections.get(i).getID().equals(id))
				return connections.get(i);
		}
		return null;
	}

	// the live list
	public List<Connection> getConnections()
	{
		return connections;
	}

	public int getNumberOfConnections()
	{
		return connections.size();
	}

	public void sortConnectionsByID()
	{
		connections.sort(new IDSorter());
	}

	public void sortConnectionsByName()
	{
		connections.sort(new NameSorter());
	}

	// method for writing all connections to JSON string/file; with no connections
	// the key is left out, which the reader takes as none
	public void toJSON(JSONWriter writer, cdGUI mainGUI)
	{
		// This writes a key, so the caller must already have an object open on the writer.
		if (connections.size() == 0)
			return;

		writer.key("connections").array();
		for (int i=0; i<connections.size(); i++)
			connections.get(i).toJSON(writer, mainGUI);
		writer.endArray();
	}

} // end class
