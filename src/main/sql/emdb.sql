-- EMDB: the environment database that EMDB Admin administers (H2 dialect).
-- Load it through a jdbc:tsql: URL (see README.md); running it again changes nothing.
CREATE SCHEMA IF NOT EXISTS dbo;
SET SCHEMA dbo;

-- status: 'A' active, 'P' planned, 'H' history
CREATE TABLE IF NOT EXISTS Versions (
	versionId   int          NOT NULL PRIMARY KEY,
	name        varchar(60)  NOT NULL,
	status      char(1)      NOT NULL CHECK (status IN ('A', 'P', 'H')),
	responible  varchar(60),
	crDate      timestamp    DEFAULT CURRENT_TIMESTAMP,
	releaseDate timestamp,
	historyDate timestamp
);
INSERT INTO Versions (versionId, name, status, responible, releaseDate)
	SELECT 1, 'Initial', 'A', 'dbo', CURRENT_TIMESTAMP FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM Versions);

CREATE TABLE IF NOT EXISTS Resources_Dbms (
	resourceName varchar(60)  NOT NULL PRIMARY KEY,
	hostname     varchar(100),
	portNum      int,
	vendor       varchar(60),
	version      varchar(60)
);
CREATE OR REPLACE VIEW v_Resources_Dbms AS
	SELECT resourceName, hostname, portNum, vendor, version FROM Resources_Dbms;

CREATE TABLE IF NOT EXISTS Resources_App (
	resourceName varchar(60)  NOT NULL PRIMARY KEY,
	hostname     varchar(100),
	portNum      int
);
CREATE OR REPLACE VIEW v_Resources_App AS
	SELECT resourceName, hostname, portNum FROM Resources_App;

CREATE TABLE IF NOT EXISTS Resources_Grid (
	resourceName varchar(60)  NOT NULL PRIMARY KEY,
	hostname     varchar(100),
	portNum      int
);
CREATE OR REPLACE VIEW v_Resources_Grid AS
	SELECT resourceName, hostname, portNum FROM Resources_Grid;

CREATE TABLE IF NOT EXISTS Systems (
	systemId     int          IDENTITY PRIMARY KEY,
	systemName   varchar(60)  NOT NULL UNIQUE,
	description  varchar(255),
	resourceApp  varchar(60)  REFERENCES Resources_App (resourceName),
	resourceDbms varchar(60)  REFERENCES Resources_Dbms (resourceName),
	picture      varbinary
);
CREATE OR REPLACE VIEW v_Systems AS
	SELECT systemId, systemName, description, resourceApp, resourceDbms FROM Systems;

CREATE TABLE IF NOT EXISTS SystemGrid (
	systemName   varchar(60)  NOT NULL REFERENCES Systems (systemName),
	resourceGrid varchar(60)  NOT NULL REFERENCES Resources_Grid (resourceName),
	PRIMARY KEY (systemName, resourceGrid)
);
CREATE OR REPLACE VIEW v_SystemGrid AS
	SELECT sg.systemName, sg.resourceGrid, g.hostname, g.portNum
	FROM SystemGrid sg JOIN Resources_Grid g ON g.resourceName = sg.resourceGrid;

-- setViewVersion(versionId, name, OUT selectedVersion): the version with that id or, when the id
-- is null, the newest version whose status is the tag in name. H2 hands an OUT value from the
-- column at the OUT parameter's position, so every column holds the selected version.
CREATE ALIAS IF NOT EXISTS setViewVersion AS $$
java.sql.ResultSet setViewVersion(java.sql.Connection conn, Integer versionId, String name, Integer selectedVersion)
throws java.sql.SQLException
{
	org.h2.tools.SimpleResultSet rs = new org.h2.tools.SimpleResultSet();
	for (int c = 1; c <= 3; c++)
		rs.addColumn("selectedVersion", java.sql.Types.INTEGER, 10, 0);
	if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection"))
		return rs;

	java.sql.PreparedStatement ps = conn.prepareStatement(versionId != null
		? "select max(versionId) from Versions where versionId = ?"
		: "select max(versionId) from Versions where status = ?");
	ps.setObject(1, versionId != null ? (Object) versionId : name);
	java.sql.ResultSet vrs = ps.executeQuery();
	Integer version = vrs.next() ? (Integer) vrs.getObject(1) : null;
	ps.close();
	rs.addRow(version, version, version);
	return rs;
}
$$;

-- getGridCfgAsJson(inStatus, version): the grid configuration as one JSON document
CREATE ALIAS IF NOT EXISTS getGridCfgAsJson AS $$
String getGridCfgAsJson(java.sql.Connection conn, String inStatus, Integer version)
throws java.sql.SQLException
{
	java.sql.PreparedStatement ps = conn.prepareStatement(
		"SELECT JSON_OBJECT('version': CAST(? AS INT), 'status': CAST(? AS VARCHAR), 'systems': "
		+ " COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT("
		+ "   'systemName': s.systemName, 'description': s.description,"
		+ "   'app':  (SELECT JSON_OBJECT('resourceName': a.resourceName, 'hostname': a.hostname, 'portNum': a.portNum) FROM Resources_App a WHERE a.resourceName = s.resourceApp),"
		+ "   'dbms': (SELECT JSON_OBJECT('resourceName': d.resourceName, 'hostname': d.hostname, 'portNum': d.portNum, 'vendor': d.vendor, 'version': d.version) FROM Resources_Dbms d WHERE d.resourceName = s.resourceDbms),"
		+ "   'gridHosts': COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('resourceName': g.resourceName, 'hostname': g.hostname, 'portNum': g.portNum) ORDER BY g.resourceName)"
		+ "                FROM SystemGrid sg JOIN Resources_Grid g ON g.resourceName = sg.resourceGrid WHERE sg.systemName = s.systemName), JSON '[]')"
		+ "  ) ORDER BY s.systemName) FROM Systems s), JSON '[]'))");
	ps.setObject(1, version);
	ps.setString(2, inStatus);
	java.sql.ResultSet rs = ps.executeQuery();
	rs.next();
	String json = rs.getString(1);
	ps.close();
	return json;
}
$$;

-- getSystemPicture(systemId): the system's picture, in column 1 of one row
CREATE ALIAS IF NOT EXISTS getSystemPicture AS $$
byte[] getSystemPicture(java.sql.Connection conn, Integer systemId)
throws java.sql.SQLException
{
	java.sql.PreparedStatement ps = conn.prepareStatement("select picture from Systems where systemId = ?");
	ps.setObject(1, systemId);
	java.sql.ResultSet rs = ps.executeQuery();
	byte[] picture = rs.next() ? rs.getBytes(1) : null;
	ps.close();
	return picture;
}
$$;
