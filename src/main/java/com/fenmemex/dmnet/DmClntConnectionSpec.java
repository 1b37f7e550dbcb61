package com.fenmemex.dmnet;

import java.io.File;
import java.util.Arrays;

/**
 * An instance of this class represents a list of protcol-specific fields
 * needed to initiate a client connection to Dimensions. These fields are
 * used when a session is created.
 */
public class DmClntConnectionSpec implements Cloneable {

    /**
     * Default local application name used when none is set.
     */
    public static final String INETORADMIN_APP_NAME = "INETORADMIN";

    // -------------------------------------------------------------
    // *********************  PUBLIC METHODS  ********************** 

    /**
     * Sets multiple license request descriptor. 
     * This descriptor defines the necessary license to be acquired for session connect
     * operations.  
     * @param val LicenseType to add to request descriptor
     */
    public void setLicenseType ( int val ) {
        // Replaces the whole descriptor list with this single value.
        licenseTypes = new int[] { val };
    }
    
	/**
	     * Sets the specified values as the multiple license request descriptors.
	     * @param vals array of integer values that will add to the descriptor
	     */
	    public void setLicenseTypes ( int[] vals ) {
	        // Copies the array, so later changes to vals do not affect this spec. A null vals
	        // throws NullPointerException.
	        licenseTypes = new int[vals.length];
	        for( int i=0; i < vals.length ; i++ ) {
	    	    licenseTypes[i] = vals[i];
	        }
	    }

	    /**
	     * Returns an array of license request descriptors
	     * 
	     * @return an array of license descriptor codes
	     */
	    public int[] getLicenseTypes( ) {
	        // Returns the internal array, not a copy; changing it changes this spec's equals and
	        // hashCode.
	        return licenseTypes;
	    }
	    
    /**
     * Returns the Block Size for the connection. 
     * By default, it is set to be 9KB.
     * @return the local block size for the socket read/write.
     */
    public int getBlockSize() {
        // Zero or negative means unset and gives 9216 (9 × 1024).
        return blockSize <= 0 ? TCPBSIZE : blockSize;
    }

    /**
     * Sets the block size for the connection.
     * @see #getBlockSize()
     * @param val integer value of the block size
     */
    public void setBlockSize( int val ) {
        blockSize = val;
    }

    /**
     * Returns the character encoding used for all the data with the current
     * Dimensions system.
     * @return String object of the character encoding
     */
    public String getCharEncoding() {
       // A null value or one starting with "_" gives "UTF-8".
       return charEncoding == null || charEncoding.startsWith("_") ? "UTF-8" : charEncoding;
    }

    /**
     * Sets the character encoding to be used in the object.
     * @param val value of the encoding
     */
    public void setCharEncoding( String val ) {
        charEncoding = val;
    }
    
    /**
     * Returns the client compatibility flags for the connection.
     * @return integer representation of the compatibility flag. 0 if not set.
     */
    public int getClientCompatFlags() {
        // The field starts at -1, so unset reads as 0; an explicit 0 is the same value.
        return clientCompatFlags < 0 ? 0 : clientCompatFlags;
    }

    /**
     * Sets the client compatibility flag for the session.
     * @param val integer value of the compatibility flag.
     */
    public void setClientCompatFlags( int val ) {
        clientCompatFlags = val;
    }

    /**
     * Returns the CodeSet identifier for the connection.
     * @return integer CodeSet identifier, 819 if not set.
     */
    public int getCodeSet() {
        // Zero or negative means unset.
        return codeSet <= 0 ? 819 : codeSet;
    }

    /**
     * Sets the CodeSet identifier for the connection.
     * @param newValue integer CodeSet identifier for the connection
     */
    public void setCodeSet( int newValue ) {
        codeSet = newValue;
    }

    /**
     * Forces a session to use secure communication channel.
     * @return <code>true</code> if this connection MUST be secure. 
     * <code>false</code> if the use of security is not enforced
     */
    public boolean getForceSSL() {
        return forcessl;
    }

    /**
     * Sets the strict enforcement of secure/unsecure connection.
     * @param val flag for the connection
     */
    public void setForceSSL( boolean val ) {
        forcessl = val;
    }

    /**
     * Returns the name of the local client application.
     * @return String name of the client application. INETORADMIN if not set.
     */
    public String getLocalAppName() {
        return localAppName == null ? INETORADMIN_APP_NAME : localAppName;
    }

    /**
     * Sets the client application name.
     * @param val String name of the client application
     */
    public void setLocalAppName( String val ) {
        localAppName = val;
    }

    /**
     * Returns the version of the local client application.
     * @return String version of the application, "1" if not set.
     */
    public String getLocalAppVer() {
        return localAppVer == null ? "1" : localAppVer;
    }

    /**
     * Sets the version of the current client application.
     * @param val String value of the version
     */
    public void setLocalAppVer( String val ) {
        localAppVer = val;
    }

    /**
     * Returns the name of the local host.
     * @return String name of the local host
     */
    public String getLocalNode() {
        return localNode == null ? "localhost" : localNode;
    }

    /**
     * Sets the name of the local node for the host.
     * @param val String name of the node
     */
    public void setLocalNode( String val ) {
        localNode = val;
    }

    /**
     * Returns the type of the local operating sytem.
     * If not set, it is derived from the file separator character.
     * @return integer Identifier of the OS
     */
    public int getLocalOSType() {
        // Zero or negative means unset, and the value is then derived from the platform separator;
        // an unrecognised separator gives the same value as '/'.
        int ret = localOSType;
        if( ret <= 0 )
        {
            switch( File.separatorChar ) {
                default:
                    ret = PVCSPath.OS_UNIX ;
                    break;
                case '/':
    		        ret = PVCSPath.OS_UNIX ;
    		        break;
    	        case ':':
                    ret = PVCSPath.OS_VMS ;
    		        break;
                case '\\':
    		        ret = PVCSPath.OS_WIN ;
    		        break;
                case '.':
    		        ret = PVCSPath.OS_OS390 ;
    		        break;
            }
        }
        return ret;
    }

    /**
     * Sets the local operating system type identifier.
     * @param newValue integer identifier of the OS type.
     */
    public void setLocalOSType( int newValue ) { 
        localOSType = newValue;
    }

    /**
     * Returns a protocol version identifier.
     * @return String value of the protocol version
     */
    public String getProtocolVer() {
        // There is no setter here; only clone copies this field, so it is normally the default.
        return protocolVer == null ? "2.2" : protocolVer;
    }

    /**
     * @return the name of the relational database on the remote
     * server.
     */
    public String getRemoteAuthDBName() {
        return remoteAuthDBName;
    }

    /**
     * Sets the external relational Database name.
     * @param val String name of the database
     */
    public void setRemoteAuthDBName( String val ) {
        remoteAuthDBName = val;
    }

    /**
     * @return the password that should be used with the the
     * db username on the remote server
     */
    public String getRemoteAuthDBPassword() {
        return remoteAuthDBPassword;
    }

    /**
     * Sets the password for accessing the remote database.
     * @param val String value of the password
     */
    public void setRemoteAuthDBPassword( String val ) {
        remoteAuthDBPassword = val;
    }

    /**
     * Returns the password used to access the api/remote repository/dfs.
     * @return String password for the account
     */
    public String getRemoteAuthPassword() {
        return remoteAuthPassword;
    }

    /**
     * Sets the password for the remote user account.
     * @param val String password
     */
    public void setRemoteAuthPassword( String val ) {
        remoteAuthPassword = val;
    }

    /**
     * Returns the username used to access the api/remote repository/dfs.
     * @return String username for this account
     */
    public String getRemoteAuthUser() {
        return remoteAuthUser;
    }

    /**
     * Sets a new username for DFS access.
     * @param val String username
     */
    public void setRemoteAuthUser( String val ) {
        remoteAuthUser = val;
    }

    /**
     * The database connection alias to use when connecting.
     * @return String value
     */
    public String getRemoteDBConnAlias() {
        return remoteDBConnAlias;
    }

    /**
     * Sets the database connection alias.
     * @param val String alias
     */
    public void setRemoteDBConnAlias( String val ) {
        remoteDBConnAlias = val;
    }

    /**
     * Returns the value of the dbname/dbpassword@alias 
     * Session will use this string to connect to database server 
     * @return String connection description to database server
     */
    public String getRemoteDBString() {
        // build the combined DB string
        StringBuffer ret = remoteAuthDBName == null ? new StringBuffer() : new StringBuffer( remoteAuthDBName ) ;
        // Empty password or alias parts are left out. Example: "db", "pw", "al" gives "db/pw@al";
        // with an empty password, "db@al"; with all null, "".
        if( remoteAuthDBPassword != null && !remoteAuthDBPassword.equals("") ) {
           ret.append('/');
           ret.append(remoteAuthDBPassword) ;
        }
        if( remoteDBConnAlias != null && !remoteDBConnAlias.equals("") ) {
           ret.append('@');
           ret.append(remoteDBConnAlias);
        }
        return ret.toString();
    }

    /**
     * @return a name or address used to locate the server on
     * the network.
     */
    public String getRemoteHost() {
        // Falls back to the remote node, which itself defaults to "localhost".
        return remoteHost == null ? getRemoteNode() : remoteHost;
    }

    /**
     * Sets the name of the RPC service host.
     * @param val String name
     */
    public void setRemoteHost( String val ) {
        remoteHost = val;
    }

    /**
     * Returns the name of the remote server.
     * @return String name of the server
     */
    public String getRemoteNode() {
        return remoteNode == null ? "localhost" : remoteNode ;
    }

    /**
     * Sets the name of the remote node.
     * @param val String name of the node
     */
    public void setRemoteNode( String val ) {
        remoteNode = val;
    }

    /**
     * Returns the RPC port number used for the RPC service.
     * @return integer value of the port number
     */
    public int getRemotePort() {
        return remotePort <= 0 ? RPC.PCMS_SDP : remotePort;
    }

    /**
     * Sets the port number for the RPC connections.
     * @param val integer value of the port number
     */
    public void setRemotePort( int val ) {
        remotePort = val;
    }

    /**
     * Returns an indication of the connection type.
     * @return integer indicating the connection type. 3 if not set
     */
    public int getRemoteServerType() {
        // Only negative means unset here, so 0 is a valid explicit type, unlike port, code set and
        // block size, where 0 also means unset.
        return remoteServerType < 0 ? LCNetClnt.SERVER_DBS : remoteServerType;
    }

    /**
     * Sets the new connection type value.
     * @param newValue integer identifier of the connection type
     */
    public void setRemoteServerType( int newValue ) {
        remoteServerType = newValue;
    }

    /**
     * Returns the type of the connection to remote.
     * @return integer value denoting the remote connection option
     */
    public int getRemoteServerMode() {
        return remoteServerMode < 0 ? LCNetClnt.SERVER_MODE_USER : remoteServerMode;
    }

    /**
     * Sets the connection type for the remote host.
     * @param newValue integer value of the connection type identifier
     */
    public void setRemoteServerMode( int newValue ) {
        remoteServerMode = newValue;
    }

    /**
     * Compare two connection specs for equality. Only the contents of the spec are tested,
     * not their identity.
     * @param obj Object the object that is going to be compared
     * @return <code>true</code> if objects are the same, <code>false</code> otherwise
     */
    public boolean equals( Object obj ) {
        
        // Fields are compared through their getters, so an unset field equals one explicitly set
        // to its default. The instanceof check also accepts subclasses.
        if ( obj == null || !(obj instanceof DmClntConnectionSpec) )
            return false;

        DmClntConnectionSpec other = (DmClntConnectionSpec)obj ;

        if( getBlockSize() != other.getBlockSize() )
            return false;
        if( ne( getCharEncoding(), other.getCharEncoding() ) )
            return false;
        if( getClientCompatFlags() != other.getClientCompatFlags() )
            return false;
        if( getCodeSet() != other.getCodeSet() )
            return false;
        if( !getLocalAppName().equals( other.getLocalAppName() ) )
            return false;
        if( !getLocalAppVer().equals( other.getLocalAppVer() ) )
            return false;
        if( !getLocalNode().equals( other.getLocalNode() ) )
            return false;
        if( getLocalOSType() != other.getLocalOSType() )
            return false;
        if( !getProtocolVer().equals( other.getProtocolVer() ) )
            return false;
        if( ne( getRemoteAuthDBName(), other.getRemoteAuthDBName() ) )
            return false;
        if( ne( getRemoteAuthDBPassword(), other.getRemoteAuthDBPassword() ) )
            return false;
        if( ne( getRemoteAuthPassword(), other.getRemoteAuthPassword() ) )
            return false;
        if( ne( getRemoteAuthUser(), other.getRemoteAuthUser() ) )
            return false;
        if( ne( getRemoteDBConnAlias(), other.getRemoteDBConnAlias() ) )
            return false;
        if( !getRemoteHost().equals( other.getRemoteHost() ) )
            return false;
        if( !getRemoteNode().equals( other.getRemoteNode() ) )
            return false;
        if( getRemotePort() != other.getRemotePort() )
            return false;
        if( getForceSSL() != other.getForceSSL() )
            return false;
        if( !Arrays.equals( getLicenseTypes(), other.getLicenseTypes() ) )
            return false;
        if( getRemoteServerType() != other.getRemoteServerType() )
            return false;
        if( getRemoteServerMode() != other.getRemoteServerMode() )
            return false;
        return true ;
    }

    /**
     * <code>hashCode</code> method
     * @return integer hash code value
     */
    public int hashCode() {
        // This must use the same getters as equals so that equal specs hash equally. hn is used
        // for getters that may return null; hc is used for those that never do. Example start: 37
        // * 17 + 9216 = 9845.
        int n = hc( 37, getBlockSize() );
        n = hn( n, getCharEncoding() );
        n = hc( n, getClientCompatFlags() );
        n = hc( n, getCodeSet() );
        n = hc( n, getLocalAppName() );
        n = hc( n, getLocalAppVer() );
        n = hc( n, getLocalNode() );
        n = hc( n, getLocalOSType() );
        n = hc( n, getProtocolVer() );
        n = hn( n, getRemoteAuthDBName() );
        n = hn( n, getRemoteAuthDBPassword() );
        n = hn( n, getRemoteAuthPassword() );
        n = hn( n, getRemoteAuthUser() );
        n = hn( n, getRemoteDBConnAlias() );
        n = hc( n, getRemoteHost() );
        n = hc( n, getRemoteNode() );
        n = hc( n, getRemotePort() );
        n = hc( n, getForceSSL() );
        n = hc( n, getLicenseTypes() );
        n = hc( n, getRemoteServerType() );
        n = hc( n, getRemoteServerMode() );
        return n ;
    }

    /**
     * Creates a new object with the same state as the current instance. 
     * The new object can be modified without affecting the original object's data.
     * @return Object A new object with the identical conent to the source
     */
    public Object clone() {
        // Strings are shared; licenseTypes goes through setLicenseTypes so the copy gets its own
        // array. super.clone is not used, so a subclass clone returns this base type.
        DmClntConnectionSpec other = new DmClntConnectionSpec() ;
        other.blockSize = blockSize ;
        other.charEncoding = charEncoding ;
        other.clientCompatFlags = clientCompatFlags ;
        other.codeSet = codeSet ;
        other.localAppName = localAppName ;
        other.localAppVer = localAppVer ;
        other.localNode = localNode ;
        other.localOSType = localOSType ;
        other.protocolVer = protocolVer ;
        other.remoteAuthDBName = remoteAuthDBName ;
        other.remoteAuthDBPassword = remoteAuthDBPassword ;
        other.remoteAuthPassword = remoteAuthPassword ;
        other.remoteAuthUser = remoteAuthUser ;
        other.remoteDBConnAlias = remoteDBConnAlias;
        other.remoteHost = remoteHost ;
        other.remoteNode = remoteNode ;
        other.remotePort = remotePort ;
        other.forcessl = forcessl ;
        other.setLicenseTypes( licenseTypes );
        other.remoteServerType = remoteServerType ;
        other.remoteServerMode = remoteServerMode ;
        return other ;
    }

    /**
     * Creates a connection spec for a library server given as "host" or "host:port".
     * @param server server name, optionally followed by ':' and a port number
     * @param serverMode remote server mode for the connection
     * @return the new connection spec
     */
    static DmClntConnectionSpec newLibsrvConnectionSpec( String server, int serverMode ) {
        // Splits "host:port" at the first ':'. For "srv:7000" the host is "srv", the port is 7000
        // and the remote node keeps "srv:7000". A missing or unparseable port such as "srv:"
        // leaves 671. A null server throws NullPointerException.
        String host = server ;
        int port = RPC.PCMS_SDP ;
        int at = server.indexOf( ':' );
        if( at != -1 ) {
            host = server.substring( 0, at );
            String portStr = server.substring( at + 1 );
            try {
                port = Integer.parseInt( portStr );
            } catch( NumberFormatException nfe ) {}
        }
        DmClntConnectionSpec cs = new DmClntConnectionSpec() ;
        cs.setRemoteNode( server );
        cs.setRemoteHost( host );
        cs.setRemotePort( port );
        cs.setRemoteServerMode( serverMode );
        // Library server connections always use server type 2.
        cs.setRemoteServerType( LCNetClnt.SERVER_LCA );
        return cs ;
    }

    static DmClntConnectionSpec newItemLibraryConnectionSpec( String server ) {
        return newLibsrvConnectionSpec( server, LCNetClnt.SERVER_MODE_LIBRARY );
    }

    static DmClntConnectionSpec newUserFileServerConnectionSpec( String server, String username, String password ) {
        DmClntConnectionSpec cs = newLibsrvConnectionSpec( server, LCNetClnt.SERVER_MODE_USER );
        cs.setRemoteAuthUser( username );
        cs.setRemoteAuthPassword( password );
        return cs ;
    }

    // -------------------------------------------------------------
    // *********************  PRIVATE METHODS  ********************** 

    // null-safe string inequality
    private static final boolean ne( String thisfld, String otherfld ) {
        // True when exactly one value is null, or both are non-null and differ.
        boolean ret ;
        if( thisfld != null )
            ret = otherfld != null ? !thisfld.equals( otherfld ) : true ;
        else
            ret = otherfld != null ;
        return ret ;
    }

    private static final int hn( int n, String fld ) {
        return n * 17 + ( fld != null ? fld.hashCode() : 0 );
    }

    private static final int hc( int n, String fld ) {
        return n * 17 + fld.hashCode();
    }

    private static final int hc( int n, int fld ) {
        return n * 17 + fld;
    }

    private static final int hc( int n, boolean fld ) {
        return n * 17 + ( fld ? 1 : 0 );
    }

    /**
     * Order-sensitive; an empty array leaves n unchanged. licenseTypes is never null here because
     * both setters allocate a new array.
     */
    private static final int hc( int n, int[] vals ) {
        for( int i = 0; i < vals.length; i++ ) {
            n = hc( n, vals[i] );
        }
        return n ;
    }

    // -------------------------------------------------------------
    // ***********************  PRIVATE DATA  ********************** 

    private int blockSize ;
    private String charEncoding ;
    /**
     * -1 marks unset because the getter treats only negatives as unset.
     */
    private int clientCompatFlags = -1;
    private int codeSet ;
    private String localAppName ;
    private String localAppVer ;
    private String localNode ;
    private int localOSType ;
    private String protocolVer ;
    private String remoteAuthDBName ;
    private String remoteAuthDBPassword ;
    private String remoteAuthPassword ;
    private String remoteAuthUser ;
    private String remoteDBConnAlias ;
    private String remoteHost ;
    private String remoteNode ;
    private int remotePort ;
    private boolean forcessl ;
    /**
     * -1 marks unset because the getter treats only negatives as unset.
     */
    private int remoteServerMode = -1;
    /**
     * Starts as a single descriptor rather than an empty list.
     */
    private int[] licenseTypes =  new int[]{ 1 } ;
    private static final int TCPBSIZE = 9216;
    /**
     * -1 marks unset because the getter treats only negatives as unset.
     */
    private int remoteServerType = -1;
}
