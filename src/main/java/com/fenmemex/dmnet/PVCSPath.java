/*
 * Represents a file or directory path held internally in '/'-separated PVCS form, with an optional
 * node name (the text before "::") and a drive name kept apart. The string constructor parses an
 * OS-specific path into that form; toOS renders it back in a target OS's syntax with node and
 * drive in front; append and clean join and normalise paths. The first instance created detects
 * the running OS from the os.name property into the shared OS_THIS, and the local host name is
 * cached on its first successful lookup.
 */
package com.fenmemex.dmnet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Vector;

/** 
 * A path in PVCS form ('/' separated) with optional node and drive names,
 * convertible from and to the path forms of several operating systems.
 */

class PVCSPath {
	static final int OS_UNIX = 1;
	static final int OS_VMS = 2;
	static final int OS_WIN = 6;
	static final int OS_MAC = 7;
	static final int OS_OS390 = 9;
	static final int OS_PVCS = 10;	/* Not an actual OS */

	static final char PVCS_DIR_SEP = '/';

	/**
	 * Option bits tested with &, so they can be combined: append reads MAKE_DIR and MAKE_INPLACE,
	 * getNode reads RETURN_MY_NODE.
	 */
	static final int PVCS_MAKE_DIR = 1;
	static final int PVCS_MAKE_FILE = 2;
	static final int PVCS_MAKE_INPLACE = 4;
	static final int PVCS_RETURN_MY_NODE = 8;
    /**
     * getPath compares these with == rather than as bits.
     */
    static final int PVCS_PATH_AT_FRONT = 1;
    static final int PVCS_PATH_AT_TAIL = 2;

	/**
	 * Zero means not yet detected; init fills it and toOS() renders to it.
	 */
	static int OS_THIS = 0;
	private static String m_thisNode = null;

	private String m_PVCSPath;				/* The path in PVCS form */
	private String m_nodeName;				/* With server name */
	private String m_driveName;				/* With the drive name */
	/**
	 * toOS writes the drive only when rendering to this same OS.
	 */
	private int m_fromOs;					/* The OS that this is from */
	

	PVCSPath() {
		init();
	}

	/** 
	 * Convert from a path string to a PVCSpath.
	 * Form of the text path is a simple "src/file.vhd" or maybe "file.vhd".
	 * Provides a pvcs path from non-pvcs path
	 */

	PVCSPath(String text, int os) {
		init();
		m_fromOs = os;
		
		// A null text leaves the path null with only the OS recorded.
		if (text == null) return;
	
		/*
		 * First look for a node name
		 */
		int pos = text.indexOf ("::");
		// Everything before the first "::" becomes the node, e.g. "host::a/b" gives node "host"
		// and text "a/b".
		if (pos != -1) {
			m_nodeName = text.substring(0, pos);
			text = text.substring(pos + 2, text.length());
		}

		/*
		 * Check for Win drive names
		 */
		if (os == OS_WIN) {
			if (text.length() > 1) {
				// A colon as second character marks a drive letter, so "c:\src" keeps "c:" as
				// drive and goes on with "\src".
				if (text.charAt(1) == ':') {
					StringBuffer b = new StringBuffer();
					b.append(text.charAt(0));
					b.append(':');
					m_driveName = b.toString();
					text = text.substring (2, text.length());
				}
			}
		}
		/*
		 * Look for a VMS type drive [root] combination
		 */
		else if (os == OS_VMS) {
			// On VMS the text before the first colon is taken as the drive and removed.
			int dpos = text.indexOf (':');
			if (dpos != -1) {
				m_driveName = text.substring(0, dpos);
				text = text.substring(dpos + 1, text.length());
			}
		}

		/*
		 * Return if nothing left
		 */
		if (text.length() == 0) {
			// A text holding only a node or drive becomes the empty PVCS path.
			m_PVCSPath = "";
			return;
		}

		char sep = getDirSep(os);
		String current = null;
		switch (os) {
			case PVCSPath.OS_VMS:
				current = "[]";
				break;
			case PVCSPath.OS_MAC:
				current = ":";
				break;
			default:
				current = ".";
				break;
		}
		// The OS's notation for the current directory also maps to the empty path.
		if (text.equals(current)) {
			m_PVCSPath = "";
			return;
	    }
		int startpos = 0;
		StringBuffer ret = new StringBuffer();
		char endbrace;
		if (os == OS_VMS) {
			/*
			 * Handle VMS differently
			 */
			char bracestyle = text.charAt(0);
			// Bracketed VMS directory specs are unwrapped: separators inside become '/', bracket
			// characters are dropped and the file name after the last closing bracket follows a
			// final '/'. A '.' right after the opening bracket marks a relative spec, so both are
			// skipped and no leading '/' is written.
			if (bracestyle == '[' || bracestyle == '<') {
				/*
				 * First translate the root of the path
				 */
				if (text.charAt(1) != '.') ret.append('/');
				else startpos += 2;
				if (bracestyle == '[') endbrace = ']';
				else endbrace = '>';
				int lastBrace = text.lastIndexOf(endbrace);
				// Without a closing bracket the whole path becomes empty.
				if (lastBrace == -1) {
					/* No closetag */
					m_PVCSPath = "";
					return;
				}
				for (int i = startpos; i < lastBrace; i++) {
					char c = text.charAt(i);
					if (c == sep) ret.append('/');
					else if ((c == bracestyle) || (c == endbrace)) ;
					else ret.append(c);
				}
				ret.append('/');
				ret.append (text.substring(lastBrace + 1, text.length()));
			} else {
				// A VMS path without brackets is kept unchanged.
				ret.append (text);
			}
		} else if (os == OS_OS390) {
			// Each OS/390 separator becomes '/' and every ')' is dropped.
			for (int i = startpos; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == sep) ret.append('/');
				else if ((c == ')')) ;
				else ret.append(c);
			}
		}else {
			/*
			 * Find the last dir sep
			 */
			int lastpos = text.lastIndexOf(sep);
			// Every separator up to and including the last becomes '/', and the remainder is
			// copied.
			if (lastpos != -1) {
				for (int i = startpos; i < lastpos; i++) {
					char c = text.charAt(i);
					if (c == sep) ret.append('/');
					else ret.append(c);
				}
				ret.append('/');
				ret.append(text.substring(lastpos + 1, text.length()));
			} else {
				ret.append(text);
			}
		}
		m_PVCSPath = ret.toString();
    }
	
	private void init() {

        // Detection runs only while OS_THIS is still zero; an empty or missing os.name defaults to
        // Unix.
        if (OS_THIS  == 0) {
           String os = System.getProperty("os.name");
           if (os == null || os.equals("")) {
              OS_THIS = OS_UNIX;
           } else {
              OS_THIS = getOSType(os);
           }
        }

		m_PVCSPath = null;
		m_nodeName = null;
		m_driveName = null;
		m_fromOs = 0;
		
	}

	String getDrive() {
		return m_driveName;
	}

	void setDrive(String drive) {
		m_driveName = drive;
	}

	void setNode(String node) {
		m_nodeName = node;
	}
	
	void setFullPath(String fullPath){
    	m_PVCSPath = fullPath;
    }
	
	int getFromOS(){
		return m_fromOs;
	}

	/**
	 * A path counts as a file when it is non-empty and does not end in '/'.
	 */
	boolean isFile(){
		if (m_PVCSPath==null || m_PVCSPath.length()==0)return false;
		if (m_PVCSPath.charAt(m_PVCSPath.length()-1) == '/')return false;
		return true;
	}
	
	/**
	 * A failed lookup returns null without caching, so the next call tries again.
	 */
	static String getLocalNode() {
		if (m_thisNode != null) return m_thisNode;
		InetAddress addr = null;
		try {
			addr = InetAddress.getLocalHost();
		} catch (UnknownHostException ex) {
			return null;
		}
		
		m_thisNode = addr.getHostName();
		return m_thisNode;
	}
	
	static boolean hasNodeName(String text) {
		int pos = text.indexOf ("::");
		if (pos != -1) return true;
		else return false;
	}
	
	/**
	 * Create a string in the o/s form
	 */
	
	String toOS() {
		return toOS (OS_THIS);
	}
	
    /**
     * Rendering always puts node plus "::" first when a node is set, then the drive only when the
     * target is the source OS, with ':' after it for VMS.
     */
    String toOS(int os) {
		char sep = getDirSep(os);
    	char unisep = getPVCSPathSep();
    	StringBuffer ret = new StringBuffer();
    	int pos;
    	int oldpos;

    	// An empty or null path renders as just that node and drive prefix.
    	if ((m_PVCSPath == null) || (m_PVCSPath.equals(""))) {
			if (m_nodeName != null) {
				ret.append(m_nodeName);
				ret.append("::");
			}
			if ((m_fromOs == os) && (m_driveName != null)) {
				ret.append(m_driveName);
				if (os == OS_VMS) ret.append (":");
			}
    		return ret.toString();
    	}
    	 
    	// OS/390 output joins upper-cased segments with '.' and puts the last segment, cut at its
    	// final '.', in parentheses: "a/b/c.txt" gives "A.B(C)".
    	if (os == OS_OS390) {
    		/*
    		 * The os390 style: dot separated, upper case, last part in parentheses
    		 */
    		int nextpos = 0;
    		oldpos = 0;
    		pos = 0;
    		do {
    			pos = m_PVCSPath.indexOf (unisep, oldpos);
    			nextpos = m_PVCSPath.indexOf (unisep, pos+1);

    			if (pos == -1) {
					ret.append(makeAZUpper(m_PVCSPath.substring(oldpos, m_PVCSPath.length())));
    				break;
    			} else if (pos == 0) {
    				// A leading '/' is skipped, so rooted and relative paths render alike.
    				oldpos++;
    				continue;
    			} else {
    				ret.append(makeAZUpper(m_PVCSPath.substring(oldpos,pos)));
    				if (nextpos == -1) {
    					int theend=0;
    					
    					theend = m_PVCSPath.lastIndexOf ('.');
    					if ((theend == -1) || (theend < pos)) theend = m_PVCSPath.length();
    					
    					// A trailing '/' yields no parenthesised member.
    					if (!(pos == m_PVCSPath.length()-1)) {
	    					ret.append("(");
	    					ret.append (m_PVCSPath.substring(pos+1, theend).toUpperCase());
	    					ret.append (")");
    					}
    					break;
    				} else {
    					ret.append ('.');
    					oldpos = pos+1;
    					pos = nextpos +1;
    				}
    			}
    		} while (true);
    		
			StringBuffer newret = new StringBuffer();
			if (m_nodeName != null) {
				newret.append(m_nodeName);
				newret.append("::");
			}
			if ((m_fromOs == os) && (m_driveName != null)) {
				newret.append(m_driveName);
				if (os == OS_VMS) newret.append(":");
			}
    		newret.append (ret);
    		return newret.toString();
    	} else {
    		/*
    		 * Handle all non OS/390 styles
    		 */
			if ((m_PVCSPath.length() == 1) && (m_PVCSPath.charAt(0) == unisep)) {
				// The root alone becomes "[000000]" on VMS and the target separator elsewhere.
				if (os == OS_VMS) {
					if (m_nodeName != null) {
						ret.append(m_nodeName);
						ret.append("::");
					}
					if ((m_fromOs == os) && (m_driveName != null)) {
						ret.append(m_driveName);
						if (os == OS_VMS) ret.append (":");
					}
					ret.append("[000000]");
					return ret.toString();
				} else {
					if (m_nodeName != null) {
						ret.append(m_nodeName);
						ret.append("::");
					}
					if ((m_fromOs == os) && (m_driveName != null)) {
						ret.append(m_driveName);
						if (os == OS_VMS) ret.append (":");
					}
					ret.append(sep);
					return ret.toString();
				}
			} 

			pos = 0;
    		oldpos = 0;
    		int nextpos = 0;
    		
    		// VMS paths containing '/' open a directory bracket: "[" for a rooted path, skipping
    		// its leading '/', or "[." for a relative one.
    		if (os == OS_VMS) {
    			if (m_PVCSPath.indexOf(unisep) != -1) {
    				if (m_PVCSPath.charAt (0) == unisep) {
    					ret.append("[");
    					oldpos = 1;
    					pos = 1;
    				} else {
    					ret.append ("[.");
				}
    			}
   		}
    		
    		// Copies each segment followed by the target separator; after the last '/' VMS closes
    		// the bracket before the file name and upper-cases everything, so "a/b/f" becomes
    		// "[.A.B]F".
    		do {
    			pos = m_PVCSPath.indexOf (unisep, oldpos);
    			if (pos == -1) {
    				nextpos = -1;
					if (os == OS_VMS) {
						ret.append(m_PVCSPath.substring(oldpos, m_PVCSPath.length()).toUpperCase());
					} else {
    					ret.append (m_PVCSPath.substring(oldpos, m_PVCSPath.length()));
    				}
    				break;
    			} else if (pos + 1 < m_PVCSPath.length()) {
    				nextpos = m_PVCSPath.indexOf(unisep, pos + 1);
    			} else {
    				nextpos = -1;
    			}

				if (os == OS_VMS) {
					ret.append(m_PVCSPath.substring(oldpos, pos).toUpperCase());
				} else {
					ret.append(m_PVCSPath.substring(oldpos, pos));
    			}
    			
    			if (nextpos == -1) {
    				if (os == OS_VMS) {
    					ret.append ("]");
    				} else {
    					ret.append (sep);
    				}
    				if (pos+1<m_PVCSPath.length()) {
	    				if (os == OS_VMS) {
							ret.append(m_PVCSPath.substring(pos + 1, m_PVCSPath.length()).toUpperCase());
						} else {
							ret.append(m_PVCSPath.substring(pos + 1, m_PVCSPath.length()));
    					}
    				}
    				break;
    			} else {
    				ret.append (sep);
    				oldpos = pos + 1;
    				pos = nextpos +1;
   			}
    		} while (true);
    	
			// The node and drive prefix is built separately and placed before the rendered path.
			StringBuffer newret = new StringBuffer();
			if (m_nodeName != null) {
				newret.append(m_nodeName);
				newret.append("::");
			}
			if ((m_fromOs == os) && (m_driveName != null)) {
				newret.append(m_driveName);
				if (os == OS_VMS) newret.append(":");
			}
			newret.append (ret);
				
    		return newret.toString();

    	}
    }	
	
	/**
	 * Only ASCII a-z are upper-cased; other characters are left as they are.
	 */
	private static String makeAZUpper (String text) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			if ((ch >= 'a') && (ch <= 'z')) ch = Character.toUpperCase(ch);
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Splits on '/', adding each non-empty segment and an empty string for every separator, so
	 * "a//b/" gives ["a","","","b",""]; null yields null.
	 */
	static Vector pathToVector (String text) {

		if (text == null) return null;
		int pos = 0;
		int oldpos = 0;
		char unisep = getPVCSPathSep();
		Vector v = new Vector();

		do {
			pos = text.indexOf (unisep, oldpos);
			if (pos == -1) {
				if ((text.length() != 0) && (oldpos != text.length())) v.add (text.substring (oldpos, text.length()));
				break;
			}

			if (oldpos != pos) v.add (text.substring (oldpos, pos));
			v.add("");
			oldpos = pos + 1;
		} while (true);

		return v;
	}

	/*
	 * Converts a vector into a string. Empty strings
	 * are converted to PVCS seperators. 
	 */
	
	static String vectorToPath (Vector v) {
		// Inverse of pathToVector: null or empty entries become '/', others are copied.
		if (v == null) return null;
		StringBuffer buf = new StringBuffer();

		for (int i=0; i< v.size(); i++) {
            String s = (String) v.elementAt(i);
            if ((s == null) || (s.length() == 0)) buf.append ('/');
            else buf.append(s);
		}
		return buf.toString();
	}
	
    /**
     * Runs of separators collapse to one; a double one at the very start is kept only for Windows
     * or PVCS-origin paths without a drive, so "//srv/x" stays there while "a//b" becomes "a/b".
     */
    void clean () {

    	if (m_PVCSPath == null) return;
    	int os = getFromOS();
		Vector v = pathToVector (m_PVCSPath);
		Vector v1 = new Vector();

        /*
         * First Check for double path seps
         */
        for (int i=0; i<v.size(); i++) {
        	String element = (String) v.elementAt (i);
        	if ((element == null) || (element.length() == 0)){
        		if (i+1 < v.size()) {
	        		String e1 = (String)v.elementAt(i+1);
	        		if ((e1 == null) || (e1.length() == 0)) {
	        			/*
	        			 * Double separator: keep it only as a leading one without drive
	        			 */
						if ((m_driveName == null) || (m_driveName.length() == 0)) {
	        				if (((os == OS_WIN) || (os == OS_PVCS)) && (i == 0)) {
	        					v1.add (element);
	        				}
						}
	        		} else {
	        			v1.add (element);
	        		}
        		} else {
        			v1.add (element);
        		}
        	} else {
        		v1.add(element);
        	}
        } 
        m_PVCSPath = vectorToPath (v1);
    }
    
    /**
     * A missing node counts as the local host name, so "host::a" can equal a plain "a" made on
     * that host; the source OS is not compared.
     */
    public boolean equals(Object o) {
    	if (o == null) {
    		return false;
    	}
    	if (!(o instanceof PVCSPath)) return false;
    	PVCSPath p = (PVCSPath)o;
    	if (!Objects.equals(p.getNode (PVCS_RETURN_MY_NODE), getNode (PVCS_RETURN_MY_NODE))) return false;
    	if (!Objects.equals(p.getFullPath(), getFullPath())) return false;
    	if (!Objects.equals(p.getDrive(), getDrive())) return false;

    	return true;
    }
    
    /**
     * getNode(0) copies only an explicit node, never the local host name.
     */
    protected Object clone() {
        PVCSPath ret = new PVCSPath ();
    	ret.setNode (this.getNode(0));
    	ret.setFullPath (this.getFullPath());
    	ret.setDrive (this.getDrive());
    	ret.m_fromOs = this.m_fromOs;
    	return ret;
    }
    
    /**
     * Joins both paths with '/', adds a trailing '/' for PVCS_MAKE_DIR, then cleans; "a/" plus "b"
     * gives "a//b", cleaned to "a/b". With PVCS_MAKE_INPLACE this path is changed and returned,
     * otherwise a clone is; a null argument returns this path unchanged.
     */
    PVCSPath append (PVCSPath path, int options) {
		if (path == null) {
			if ((options & PVCS_MAKE_INPLACE) != 0) return this;
			return this;
		}
		StringBuffer fullUni = new StringBuffer();
    	
		fullUni.append(getFullPath());
		fullUni.append ('/');
		fullUni.append (path.getFullPath());

		if ((options & PVCS_MAKE_DIR) != 0) {
			fullUni.append ('/');
		}

		
		if ((options & PVCS_MAKE_INPLACE) != 0) {
	    	
			setFullPath(fullUni.toString());
			clean();
			return this;
		} else {
	    	PVCSPath ret = (PVCSPath) clone();
	    	ret.setFullPath(fullUni.toString());
			ret.clean();
	    	return ret;
		}
    }
    
    /**
     * @return An reference to the nodename using the original 
     * reference. A <code>null</code> return value means
     * there is no nodename specified 
     */
    String getNode (int options) {
        // An explicit node wins; PVCS_RETURN_MY_NODE falls back to the local host name.
        if (m_nodeName != null) return m_nodeName;

        if ((options & PVCS_RETURN_MY_NODE) != 0) {
            return getLocalNode();
        }

        return null;
    }

	String getPath () {
		return getPath (0);
	}
	/**
	 * Option 0 returns the whole path; otherwise it splits at the last '/', or at the one before
	 * when the path ends in '/', returning the part before (FRONT) or after (TAIL): "a/b/" gives
	 * "a" or "b/". Without such a '/' the whole path is returned, and other options give null.
	 */
	String getPath (int options) {
		if (m_PVCSPath == null) return null;
        
		if (options == 0) return m_PVCSPath;

		int pos = m_PVCSPath.lastIndexOf ('/');

		if (pos == -1) return m_PVCSPath;

		if (pos == m_PVCSPath.length() -1) {
			String str = m_PVCSPath.substring (0, Math.max (pos-1, 0));
			pos = str.lastIndexOf('/');
			if (pos == -1) return m_PVCSPath;
		}
		
		if (options == PVCS_PATH_AT_FRONT) {
			return m_PVCSPath.substring (0, pos);
		} else if (options == PVCS_PATH_AT_TAIL) {
			return m_PVCSPath.substring (pos + 1, m_PVCSPath.length());
		} else {
			return null;
		}
	}
    /**
     * Returns "" for an empty path or one ending in '/', otherwise the text after the last '/'.
     */
    String getFile() {
    	if (m_PVCSPath == null) return null;
        
        if (!isFile()) return "";
        
        int pos = m_PVCSPath.lastIndexOf ('/');
        if (pos == -1) return m_PVCSPath;
        
        return m_PVCSPath.substring (pos+1, m_PVCSPath.length());
    }
    String getFullPath ( ) { return m_PVCSPath; }
	static char getPVCSPathSep() { 
		return PVCS_DIR_SEP; 
	}
	
	/**
	 * Takes the character at position os - 1 of the separator string; codes beyond its length fall
	 * back to '/'.
	 */
	static char getDirSep (int os) {
		String separators = "/.\\\\\\\\:\\(/"; 
		if (os > separators.length()) return PVCS_DIR_SEP;
	
		return separators.charAt(os - 1);
	}

	public String  toString() { 
		return m_PVCSPath; 
	}

	/**
	 * Matches the lower-cased name against known spellings; anything unrecognised counts as Unix,
	 * and OS/2 is treated as Windows.
	 */
	static int getOSType (String os) {
        int ret = OS_UNIX;

        String osName = os.toLowerCase();
        if (osName.indexOf("windows") != -1 || osName.equals("win") || osName.equals("nt") ||
            osName.equals("dos")) {
            ret = OS_WIN;
        
        } else if (osName.indexOf("mac") != -1) {
            ret = OS_MAC;

        } else if (osName.indexOf("os/2") != -1) {
           ret = OS_WIN;
           
        } else if (osName.equals("os390") || osName.equals("mvs")) {
           ret = OS_OS390;

        } else if (osName.equals("vms") || osName.equals("vax") || osName.equals("vme")) {
           ret = OS_VMS;
        }

        return ret;
   }

    	
}
