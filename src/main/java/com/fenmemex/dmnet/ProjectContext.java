/*
 * Holds one session's project context: integer uids for project, root project, part, request,
 * branch and library cache area, the matching product, id, variant, revision, name and path
 * strings, and a bit mask built from the PCV constants. setValueMask and clearValueMask add or
 * drop mask bits, while the plain setters store values without touching the mask, so the two are
 * kept independently. init gives every uid 0 and every string an empty string, and clone copies
 * all fields through the private copy constructor. PCM holds mode flags, and RootProjectInfo
 * bundles a root project's uid, product and id with a derived spec.
 */
package com.fenmemex.dmnet;

/**
 * Java class that encapsulates the DM session specific project context info.
 **/

public class ProjectContext
{
	// Constants for use in value mask...
	// Must be unique power-of-two values.
	//
	public static class PCV
	{
		/**
		 * Each bit stands alone so values can be ORed into one mask and tested with &: the uid
		 * group fills 0x1 to 0x10, the spec and name group 0x20 to 0x400, the library cache pair
		 * 0x800 and 0x1000.
		 */
		public static final int PROJECT_UID						= 0x00000001;
		public static final int ROOT_PROJECT_UID				= 0x00000002;
		public static final int PART_UID						= 0x00000004;
		public static final int REQUEST_UID						= 0x00000008;
		public static final int BRANCH_UID						= 0x00000010;

		public static final int PROJECT_SPEC					= 0x00000020;
		public static final int PROJECT_WORK_AREA				= 0x00000040;
		public static final int ROOT_PROJECT_SPEC				= 0x00000080;
		public static final int PART_SPEC						= 0x00000100;
		public static final int REQUEST_ID						= 0x00000200;
		public static final int BRANCH_NAME						= 0x00000400;

		public static final int LIBCACHE_AREA_UID        		= 0x00000800;
		public static final int LIBCACHE_AREA_NAME        		= 0x00001000;

		/**
		 * Equals the OR of all thirteen bits above (0x1 through 0x1000), so masking with it
		 * discards any bit outside this set.
		 */
		public static final int ALL								= 0x00001FFF;		
	}

	// Project context mode flags
	//
	public static class PCM
	{
		/**
		 * Zero, so it contributes no bit; a mode of API_ONLY is the same as passing none of the
		 * other flags.
		 */
		public static final int API_ONLY						= 0x00000000;
		public static final int VALIDATE						= 0x00000001;
		public static final int UPDATE							= 0x00000002;
		public static final int SWITCH							= 0x00000004;
		public static final int SAVE_DEFAULT					= 0x00000008;
		public static final int WORK_AREA_OK					= 0x00000040;
		public static final int QUERY							= 0x00000080;
	}

	/**
	 * Copies every field one by one, including the mask; String fields become shared references,
	 * and since Strings are immutable neither copy can alter the other's text.
	 */
	private ProjectContext(ProjectContext pc)
	{
		valueMask				= pc.valueMask;

		projectUid				= pc.projectUid;
		rootProjectUid			= pc.rootProjectUid;
		partUid					= pc.partUid;
		requestUid				= pc.requestUid;
		branchUid				= pc.branchUid;

		libraryCacheAreaUid     = pc.libraryCacheAreaUid;

		projectProduct			= pc.projectProduct;
		projectId				= pc.projectId;
		projectWorkArea			= pc.projectWorkArea;
		rootProjectProduct		= pc.rootProjectProduct;
		rootProjectId			= pc.rootProjectId;
		partProduct				= pc.partProduct;
		partId					= pc.partId;
		partVariant				= pc.partVariant;
		partRevision			= pc.partRevision;
		requestId				= pc.requestId;
		branchName				= pc.branchName;

		libraryCacheArea        = pc.libraryCacheArea;
	}

	//
	// Public interface
	//
	public ProjectContext()
	{
		// Calling init here means a new context has an empty mask, zero uids and empty strings
		// rather than nulls.
		init();
		return;
	}

	/**
	 * Package-private, so code in this package can reset an existing object; it also clears the
	 * mask, so afterwards no PCV bit is set.
	 */
	void init()
	{
		valueMask				= 0;

		projectUid				= 0;
		rootProjectUid			= 0;
		partUid					= 0;
		requestUid				= 0;
		branchUid				= 0;

		libraryCacheAreaUid     = 0;

		projectProduct			= "";
		projectId				= "";
		projectWorkArea			= "";
		rootProjectProduct		= "";
		rootProjectId			= "";
		partProduct				= "";
		partId					= "";
		partVariant				= "";
		partRevision			= "";

		requestId				= "";
		branchName				= "";

		libraryCacheArea        = "";

		return;
	}

	/**
	 * Builds the copy through the private constructor rather than Object.clone, so no
	 * CloneNotSupportedException can arise even though the class does not declare Cloneable;
	 * callers must cast the result back to ProjectContext.
	 */
	public Object clone()
	{
		return new ProjectContext(this);
	}

	/**
	 * Like every value setter here, this stores the uid only and leaves the mask alone;
	 * setValueMask(PCV.PROJECT_UID) is a separate call.
	 */
	public void setProjectUid(int uid)
	{
		projectUid = uid;
		return;
	}

	public int getProjectUid()
	{
		return projectUid;
	}

	public void setValueMask(int valueMask)
	{
		// Stray bits are stripped before the OR, and bits already set stay set. Example: with mask
		// 0x0001, setValueMask(0x2020) keeps 0x0020 (0x2000 is outside ALL) and leaves the mask at
		// 0x0021.
		valueMask &= PCV.ALL;
		this.valueMask |= valueMask;
		return;
	}

	public void clearValueMask(int valueMask)
	{
		// Only bits inside ALL are cleared; other mask bits are untouched. Example: mask 0x0021,
		// clearValueMask(0x0001) gives 0x0021 & ~0x0001 = 0x0020.
		valueMask &= PCV.ALL;
		this.valueMask &= ~valueMask;
		return;
	}

	public int getValueMask()
	{
		return valueMask;
	}

	public void setRootProjectUid(int uid)
	{
		rootProjectUid = uid;
		return;
	}

	public int getRootProjectUid()
	{
		return rootProjectUid;
	}

	public void setPartUid(int uid)
	{
		partUid = uid;
		return;
	}

	public int getPartUid()
	{
		return partUid;
	}

	public void setRequestUid(int uid)
	{
		requestUid = uid;
		return;
	}

	public int getRequestUid()
	{
		return requestUid;
	}

	public void setBranchUid(int uid)
	{
		branchUid = uid;
		return;
	}

	public int getBranchUid()
	{
		return branchUid;
	}

	public void setLibraryCacheAreaUid(int librarycacheUid)
	{
		libraryCacheAreaUid = librarycacheUid;
		return;
	}

	public int getLibraryCacheAreaUid()
	{
		return libraryCacheAreaUid;
	}

	public void setProjectProduct(String product)
	{
		projectProduct = product;
		return;
	}

	public String getProjectProduct()
	{
		return projectProduct;
	}

	public void setProjectId(String id)
	{
		projectId = id;
		return;
	}

	public String getProjectId()
	{
		return projectId;
	}

	/**
	 * Stores the path as given; no check is made that it exists or is non-empty.
	 */
	public void setProjectWorkArea(String areaPath)
	{
		projectWorkArea = areaPath;
		return;
	}

	public String getProjectWorkArea()
	{
		return projectWorkArea;
	}

	public void setRootProjectProduct(String product)
	{
		rootProjectProduct = product;
		return;
	}

	public String getRootProjectProduct()
	{
		return rootProjectProduct;
	}

	public void setRootProjectId(String id)
	{
		rootProjectId = id;
		return;
	}

	public String getRootProjectId()
	{
		return rootProjectId;
	}

	public void setPartProduct(String product)
	{
		partProduct = product;
		return;
	}

	public String getPartProduct()
	{
		return partProduct;
	}

	public void setPartId(String id)
	{
		partId = id;
		return;
	}

	public String getPartId()
	{
		return partId;
	}

	public void setPartVariant(String variant)
	{
		partVariant = variant;
		return;
	}

	public String getPartVariant()
	{
		return partVariant;
	}

	public void setPartRevision(String revision)
	{
		partRevision = revision;
		return;
	}

	public String getPartRevision()
	{
		return partRevision;
	}

	public void setRequestId(String id)
	{
		requestId = id;
		return;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public void setBranchName(String name)
	{
		branchName = name;
		return;
	}

	public String getBranchName()
	{
		return branchName;
	}

	public void setLibraryCacheArea(String areaPath)
	{
		libraryCacheArea = areaPath;
		return;
	}

	public String getLibraryCacheArea()
	{
		return libraryCacheArea;
	}
	//
	// Root project identification (uid, product, id and "product:id" spec)
	//
	public static class RootProjectInfo
	{
		/**
		 * Fixed once built: there are no setters, so the spec computed here always matches the
		 * product and id passed in.
		 */
		public RootProjectInfo(int uid, String product, String id)
		{
			this.uid		= uid;
			this.product	= product;
			this.id			= id;

			// Joins product and id with a colon, e.g. product "P" and id "X" give "P:X"; a null
			// product or id is appended by StringBuffer as the text null.
			spec = new StringBuffer().append(product).append(":").append(id).toString();
			return;
		}

		public int getUid()
		{
			return uid;
		}

		public String getProduct()
		{
			return product;
		}

		public String getId()
		{
			return id;
		}

		public String getSpec()
		{
			return spec;
		}

		private int uid;
		private String product;
		private String id;
		private String spec;
	}

	//
	// Private implementation
	//
	private int valueMask;

	/**
	 * Uids are 0 after init, so a zero uid and an unset uid look alike; the matching PCV bit in
	 * the mask is what tells them apart.
	 */
	private int	projectUid;
	private int rootProjectUid;
	private int	partUid;
	private int	requestUid;
	private int branchUid;

	private int libraryCacheAreaUid;

	/**
	 * String values start as empty strings after init, but the setters accept null, so getters can
	 * return null once a caller passes it.
	 */
	private String projectProduct;
	private String projectId;
	private String projectWorkArea;
	private String rootProjectProduct;
	private String rootProjectId;
	private String partProduct;
	private String partId;
	private String partVariant;
	private String partRevision;
	private String requestId;
	private String branchName;

	/**
	 * Paired with libraryCacheAreaUid; the mask keeps separate bits, LIBCACHE_AREA_NAME and
	 * LIBCACHE_AREA_UID, for the two.
	 */
	private String libraryCacheArea;
}
