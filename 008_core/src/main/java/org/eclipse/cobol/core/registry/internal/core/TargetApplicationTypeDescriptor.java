package org.eclipse.cobol.core.registry.internal.core;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.registry.internal.IBuildToolDescriptor;
import org.eclipse.cobol.core.registry.internal.IBuildToolRegistry;
import org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Descriptor for one target application type contribution. The constructor throws CoreException
 * when the element breaks a rule, so an instance that exists has passed loading and validation.
 */
public class TargetApplicationTypeDescriptor implements ITargetApplicationTypeDescriptor {
	
	// ID of the target application element in the plugin.xml
	private static final String ATT_ID = "id"; //$NON-NLS-1$

	// name of the target application type element
	private static final String ATT_NAME = "name"; //$NON-NLS-1$	

	// name of the project type element
	private static final String ATT_PROJECT_TYPE = "projecttype"; //$NON-NLS-1$	
	
	// id name of the project type element
	private static final String ATT_PROJECT_TYPE_ID = "id"; //$NON-NLS-1$	
	
	// name of the build tool element
	private static final String BUILD_TOOL = "buildtool"; //$NON-NLS-1$		
	
	// name of the launcher element
	private static final String LAUNCHER = "launcher"; //$NON-NLS-1$			

	// name of the icon
	private static final String ATT_ICON = "icon"; //$NON-NLS-1$
	
	// name of the description 
	private static final String ATT_DESC = "description"; //$NON-NLS-1$	
	
	// id name of the build tool element
	private static final String BUILD_TOOL_ATT_ID = "id"; //$NON-NLS-1$

	// necessary id name of the build tool element
	private static final String BUILD_TOOL_NECESSARY_ID = "necessary"; //$NON-NLS-1$	
	
	// id name of the launcher element
	private static final String LAUNCHER_ATT_ID = "id"; //$NON-NLS-1$				
	
	// name of the precompilers list element
	private static final String ATT_PRECOMPILERS = "precompilers"; //$NON-NLS-1$				
	 
	// name of the postcompilers list element
	private static final String ATT_POSTCOMPILERS = "postcompilers"; //$NON-NLS-1$								
	
	// name of the compiler list element
	private static final String ATT_COMPILER = "compiler"; //$NON-NLS-1$									

	
	// Tool type for Precompilers
	private static final String PRE_COMPILER_TOOL = "pre_compiler_tool"; //$NON-NLS-1$	
	
	// Tool type for Compiler
	private static final String COMPILER_TOOL = "compiler_tool"; //$NON-NLS-1$
	
	// Tool type for Postcompilers
	private static final String POST_COMPILER_TOOL = "post_compiler_tool"; //$NON-NLS-1$
	
	// id of the project nature 
	private static final String PROJECT_NATURE_ID = "natureid"; //$NON-NLS-1$

	// Target type id
	private String fId = null;
		
	// Target type label (actual name)
	private String fLabel = null;
	
	// Target type description
	private String fsDescription = null;
	
	// Collection of valid project type ids for this target type
	private ArrayList falPojectType = null;
	
	// List of build tools for precompiling
	private ArrayList falPreBuildToolIds = null;
	
	// Compiler build tool
	private String fsCompilerBuildToolId = null;
	
	// List of build tools of tool type postcompiler 
	private ArrayList falPostBuildToolIds = null;
	
	// Launcher tool
	private String fsLauncher = null;

	// Icon image descriptor
	private ImageDescriptor fImageDescriptor = null;
		
	// Configuration element 
	private IConfigurationElement fConfigElement = null;
		
	// Whether the contribution passed validation
	private boolean fbValidContribution = true;

	//List of necessary build tools
	private ArrayList falNecessaryBuildTools = null;

	/**
	 * Creates the descriptor from the given configuration element and validates it
	 */
	public TargetApplicationTypeDescriptor(IConfigurationElement e) throws CoreException{	
		this.falPreBuildToolIds = new ArrayList();
		this.falPostBuildToolIds = new ArrayList();
		this.falPojectType = new ArrayList();
		this.falNecessaryBuildTools = new ArrayList();
		this.fConfigElement = e;
		// Order matters: loading fills fId and the tool lists that the two checks after it read,
		// so neither check can run before loading.
		loadFromExtension();
		validateIdUniqueness();	
		// Checks the tools in pre, compiler, post order, so a contribution can load cleanly and
		// still fail here on a dependency or position rule.
		validateBuildToolDependencyRule();	
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getId()
	 */
	public String getId() {
		return fId;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		// Only a found descriptor is cached. A null result is not kept, so each later call looks
		// the icon up again.
		if (fImageDescriptor != null)
			return fImageDescriptor;
		String iconName= fConfigElement.getAttribute(ATT_ICON);
		if (iconName == null) {
			return null;
		}
		URL iconUrl;
		// Try to load it from the plugin location
		iconUrl = org.eclipse.core.runtime.Platform.find(CorePlugin.getDefault().getBundle(), new Path(iconName));
		if (iconUrl != null) {
			fImageDescriptor = ImageDescriptor.createFromURL(iconUrl);
			return fImageDescriptor;
		}
		// Try to load as absolute path
		try {
			// The icon path is taken relative to the bundle root. An icon value that already has
			// its own URL protocol replaces that base, following java.net.URL rules.
			iconUrl = new URL(CorePlugin.getDefault().getBundle().getEntry("/"), iconName);//$NON-NLS-1$
			fImageDescriptor = ImageDescriptor.createFromURL(iconUrl);
			return fImageDescriptor;
			
		} catch (MalformedURLException e) {
			fImageDescriptor = null;
			return fImageDescriptor;
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getLabel()
	 */
	public String getLabel() {
		return fLabel;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getLauncher()
	 */
	public String getLauncher() {
		return fsLauncher;
	}

	/* (non-Javadoc)
	 * Load the extension point information from the plugin.xml and store it for later retrieval
	 */
	private void loadFromExtension() throws CoreException {
		if (fConfigElement != null) {
			fId = fConfigElement.getAttribute(ATT_ID);
			if (fId != null) {
				fId = fId.trim();
			}
			fLabel = fConfigElement.getAttribute(ATT_NAME);
			
			fsDescription = fConfigElement.getAttribute(ATT_DESC);

			// Project type elements are read but not collected
			IConfigurationElement[] projectTypeConfigElement = fConfigElement.getChildren(ATT_PROJECT_TYPE);
			if (projectTypeConfigElement != null)
			{
				for (int i=0;i<projectTypeConfigElement.length;i++)
				{
				}
			}

			
			//Validation for precompilers list
			IConfigurationElement[] preCompilersConfigElement = fConfigElement.getChildren(ATT_PRECOMPILERS);
			int iNoOfPrecompilers = 0;
			if (preCompilersConfigElement != null)
			{
				iNoOfPrecompilers = preCompilersConfigElement.length;				
			}
			// No precompilers element is allowed. Exactly one is read, and more than one throws
			// below.
			if (iNoOfPrecompilers == 1)
			{
				//Duplicate entries for same precompiler is not allowed
				IConfigurationElement[] precompilerBuildToolConfigElement = preCompilersConfigElement[0].getChildren(BUILD_TOOL);
				int iNoOfPreCompiulerBuildTools =0;
				if (precompilerBuildToolConfigElement != null)
				{
					iNoOfPreCompiulerBuildTools = precompilerBuildToolConfigElement.length;
				}
				
				for (int i=0;i<iNoOfPreCompiulerBuildTools;i++)
				{
					String sPrecompiler = precompilerBuildToolConfigElement[i].getAttribute(BUILD_TOOL_ATT_ID);
					if (sPrecompiler != null)
					{
						sPrecompiler = sPrecompiler.trim();
						
						//Duplicate precompiler resources not allowed
						if (isElementExistInList(sPrecompiler,falPreBuildToolIds) == true)
						{
							fbValidContribution = false;
							throw  new CoreException(new Status(
									IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
									Messages.getFormattedString("TargetApplicationTypeDescriptor.Duplicate_precompilers_as_{0}_2",sPrecompiler),null));	//$NON-NLS-1$
						}
											
						IBuildToolDescriptor desc = CorePlugin.getDefault().
												getBuildToolsRegistry().find(sPrecompiler);
						// An id is kept only if the build tool registry knows it and its type is
						// pre_compiler_tool. Other ids are left out of the list, but they can
						// still be recorded as necessary below.
						if ((desc != null) && (desc.getToolType().equals(PRE_COMPILER_TOOL)))
						{
							falPreBuildToolIds.add(sPrecompiler);
						}
											
						AddToNecessaryBuildTools(precompilerBuildToolConfigElement[i]);												
					}
				}				
			}
			else
			{	//Duplicate precompiler tools
				if (iNoOfPrecompilers > 1)
				{
					fbValidContribution = false;				
					throw  new CoreException(new Status(
							IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
							Messages.getFormattedString("TargetApplicationTypeDescriptor.Duplicate_no_of_precompilers_entity_for_{0}_3",fId),null));	//$NON-NLS-1$
				}
			}
			
			//Validation for compiler list
			IConfigurationElement[] compilerConfigElement = fConfigElement.getChildren(ATT_COMPILER);
			int iNoOfCompilers = 0;
			if (compilerConfigElement != null)
			{
				iNoOfCompilers = compilerConfigElement.length;				
			}
			
			// Exactly one compiler element is required, and zero also throws. This keeps the index
			// 0 used below in range.
			if (iNoOfCompilers != 1)
			{
				fbValidContribution = false;				
				throw  new CoreException(new Status(
						IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
						Messages.getFormattedString("TargetApplicationTypeDescriptor.Duplicate_no_of_compilers_entity_for_{0}_5",fId),null));	//$NON-NLS-1$
			}
			
			IConfigurationElement[] compilerBuildToolConfigElement = compilerConfigElement[0].getChildren(BUILD_TOOL);
			int iNoOfCompilerBuildTools =0;
			if (compilerBuildToolConfigElement != null)
			{
				iNoOfCompilerBuildTools = compilerBuildToolConfigElement.length;
			}
			
			// The compiler element must hold exactly one buildtool child.
			if (iNoOfCompilerBuildTools != 1)
			{
				//One and only compiler should be defined
				fbValidContribution = false;				
				throw  new CoreException(new Status(
						IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
						Messages.getFormattedString("TargetApplicationTypeDescriptor.Should_have_one_compiler_for_{0}_4",fId),null));	//$NON-NLS-1$
			}
			
			String sCompiler = compilerBuildToolConfigElement[0].getAttribute(BUILD_TOOL_ATT_ID);
			if (sCompiler != null)
			{
				sCompiler = sCompiler.trim();							
				IBuildToolDescriptor desc = CorePlugin.getDefault().
										getBuildToolsRegistry().find(sCompiler);
				
				// When the id is not a registered compiler_tool, fsCompilerBuildToolId stays null
				// and the compiler is left out of the dependency check.
				if ((desc != null) && (desc.getToolType().equals(COMPILER_TOOL)))
				{
					fsCompilerBuildToolId = sCompiler;
				}										
				AddToNecessaryBuildTools(compilerBuildToolConfigElement[0]);												
			}
							
			
														
			//Validation for postcompilers list
			IConfigurationElement[] postCompilersConfigElement = fConfigElement.getChildren(ATT_POSTCOMPILERS);
			int iNoOfPostcompilers = 0; 
			if (postCompilersConfigElement != null)
			{
				iNoOfPostcompilers = postCompilersConfigElement.length;				
			}
			// Same rule as for precompilers: zero or one postcompilers element, and more than one
			// throws.
			if (iNoOfPostcompilers == 1)
			{
				//Duplicate entries for same post compiler is not allowed
				IConfigurationElement[] postcompilerBuildToolConfigElement = postCompilersConfigElement[0].getChildren(BUILD_TOOL);
				int iNoOfPostCompilerBuildTools =0;
				if (postcompilerBuildToolConfigElement != null)
				{
					iNoOfPostCompilerBuildTools = postcompilerBuildToolConfigElement.length;
				}
				for (int i=0;i<iNoOfPostCompilerBuildTools;i++)
				{
					String sPostcompiler = postcompilerBuildToolConfigElement[i].getAttribute(BUILD_TOOL_ATT_ID);
					if (sPostcompiler != null)
					{
						sPostcompiler = sPostcompiler.trim();
						
						//Duplicate postcompiler resources not allowed
						if (isElementExistInList(sPostcompiler,falPostBuildToolIds) == true)
						{
							fbValidContribution = false;
							throw  new CoreException(new Status(
									IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
									Messages.getFormattedString("TargetApplicationTypeDescriptor.Duplicate_postcompilers_as_{0}_6",sPostcompiler),null));	//$NON-NLS-1$
						}
											
						IBuildToolDescriptor desc = CorePlugin.getDefault().
												getBuildToolsRegistry().find(sPostcompiler);
						// Only registered post_compiler_tool ids are kept, so the duplicate check
						// above sees only those.
						if ((desc != null) && (desc.getToolType().equals(POST_COMPILER_TOOL)))
						{
							falPostBuildToolIds.add(sPostcompiler);
						}
											
						AddToNecessaryBuildTools(postcompilerBuildToolConfigElement[i]);												
					}
				}
			}
			else
			{	//Duplicate postcompiler tools
				if (iNoOfPostcompilers > 1)
				{
					fbValidContribution = false;				
					throw  new CoreException(new Status(
							IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
							Messages.getFormattedString("TargetApplicationTypeDescriptor.Duplicate_no_of_postcompilers_entity_for_{0}_7",fId),null));	//$NON-NLS-1$
				}
			}
			
			//Validation for Launcher list			
			IConfigurationElement[] launcherConfigElement = fConfigElement.getChildren(LAUNCHER);
			int iNoOfLaunchers = 0;
			if (launcherConfigElement != null)
			{
				iNoOfLaunchers = launcherConfigElement.length;				
			}
						
			// With zero launchers fsLauncher stays null. With one, its id is trimmed. More than
			// one throws.
			if (iNoOfLaunchers == 1)
			{
				fsLauncher = launcherConfigElement[0].getAttribute(LAUNCHER_ATT_ID);
				
				if (fsLauncher != null)
				{					
					fsLauncher = fsLauncher.trim();							
				}				
			}
			else
			{	//Targetapplication shouldn't mention more than one launcher
				if (iNoOfLaunchers > 1)
				{
					fbValidContribution = false;				
					throw  new CoreException(new Status(
							IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
							Messages.getString("TargetApplicationTypeDescriptor.Should_not_mention_more_than_one_launcher_8"),null));	//$NON-NLS-1$
				}
			}

			// This runs after the child checks, so when the id is missing, earlier error messages
			// are formatted with a null fId.
			if (fId == null || fLabel == null) {
				throw  new CoreException(new Status(
						IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
						Messages.getFormattedString("TargetApplicationTypeDescriptor.Missing_id_or_label_for_{0}__9",fId),null));	//$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Records the id as written in the element, without trimming, unlike the pre, compiler and
	 * post lists. Only the exact, case-sensitive value "true" marks a tool as necessary.
	 */
	private void AddToNecessaryBuildTools(IConfigurationElement configElement)
	{
		if (configElement != null)
		{
			String sBuildToolId = configElement.getAttribute(BUILD_TOOL_ATT_ID);
			String sNecessary = configElement.getAttribute(BUILD_TOOL_NECESSARY_ID);
			
			if ((sBuildToolId != null) && 
				(sNecessary != null) && 
				(sNecessary.equals("true")))
			{
				falNecessaryBuildTools.add(sBuildToolId);
			}
		}
	}
	
	/*
	 * Validate the target application type id
	 */
	private void validateIdUniqueness() throws CoreException{
	
		// Any descriptor already in the registry under this id makes the contribution a duplicate.
		ITargetApplicationTypeDescriptor targetApplicationTypeDescriptor = 
			CorePlugin.getDefault().
			getTargetApplicationTypeRegistry().
			find(fId); 
		
		if (targetApplicationTypeDescriptor != null){
			fbValidContribution = false;			
			throw  new CoreException(new Status(
					IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
					Messages.getFormattedString("TargetApplicationTypeDescriptor.target_application_type_id_is_not_unique_for_{0}_10",fId),null));	//$NON-NLS-1$
		}	
		
		
	}
	
	/*
	 * Checks whether the given element is already present in the list or not
	 */
	private boolean isElementExistInList(String sElement,ArrayList alList)
	{
		// A null list counts as not containing the element, and null entries are skipped.
		if (alList == null)
		{
			return false;
		}
		else
		{
			for (Iterator enums=alList.iterator(); enums.hasNext(); ) 
			{
				String sItem =(String) enums.next();
				
				if (sItem == null)
				{
					continue;
				}
				
				if (sItem.equals(sElement))
				{
					return true;
				}
			}
		}
		return false;	
	}
	
	/*
	 * Returns the name of the build tool.
	 * 
	 * @parameter sBuildToolId is a string which contains
	 *        the id of a build tool.
	 * @returns Returns the name of the associated build
	 *          tool. If there is no such a build tool id,
	 *          the build tool id will be returned.
	 */
	public static String getBuildToolName(String sBuildToolId)
	{
		// A null id returns null. An id unknown to the registry, or a missing registry, returns
		// the id itself.
		if (sBuildToolId != null)
		{
			IBuildToolRegistry buildreg = 
				CorePlugin.getDefault().getBuildToolsRegistry();
			if (buildreg != null)
			{
			    IBuildToolDescriptor desc = buildreg.find(sBuildToolId);
			    if (desc != null)
                {
                    return desc.getLabel();
                }
			}
		}
		return sBuildToolId;
	}	
	
	/*
	 * Returns the list of the names of the build tools.
	 * 
	 * @parameter alBuildToolIds is an array list of build 
	 *        tool ids.
	 * @returns returns a string that contains build tool 
	 *          Names of the associated Ids. Ids without a
	 *          build tool are skipped.
	 */
	private static String getBuildToolNames(ArrayList alBuildToolIds)
	{
		// Each known label is quoted and followed by a space. For ids [a, b] with labels X and Y
		// the result is "X" "Y" with a trailing space. Unknown ids add nothing.
		StringBuffer sBuildToolNames = new StringBuffer();
		
		if (alBuildToolIds != null)
		{
			IBuildToolRegistry buildreg = 
				CorePlugin.getDefault().getBuildToolsRegistry();
			if (buildreg != null)
			{
				int ialBuildToolIdsSize = alBuildToolIds.size();
				for (int i = 0; i < ialBuildToolIdsSize; i++)
				{
				    IBuildToolDescriptor desc = buildreg.find((String) alBuildToolIds.get(i));
				    if (desc != null)
	                {
	                    sBuildToolNames.append("\"" + desc.getLabel() + "\"");
	                    sBuildToolNames.append(" ");
	                }
				}
				
				return sBuildToolNames.toString();
			}
		}
		
		// Reached only when the registry is missing, and then it gives the list's own text, for
		// example "[a, b]".
		return alBuildToolIds.toString();
	}	
	
	/**
	 * Returns "" when every rule passes, otherwise the message of the first broken rule. Rules run
	 * in this order: exclusive tools, necessary tools (both skipped when
	 * bPositionRelatedValidationOnly is true), "*" placement, compiler placement, then pre/post
	 * ordering. Ids missing from the build tool registry are skipped by every rule. alBuildTools
	 * must not be null.
	 */
	public static String validateBuildToolDependencyRule(ArrayList alBuildTools,
			                                      boolean bPositionRelatedValidationOnly)
	{
		String sMessage = "";
		int ialBuildToolsSize = alBuildTools.size();
		IBuildToolRegistry buildreg = 
		    CorePlugin.getDefault().getBuildToolsRegistry();		
		
		if (bPositionRelatedValidationOnly == false)
		{		
			//Validation for the exclusive tools
			for (int i = 0; i < ialBuildToolsSize; i++)
			{
				//Get the tool id
				String sBuildToolId = (String) alBuildTools.get(i);
				
				//Find the build tool
			    if (buildreg != null)
			    {
			    	IBuildToolDescriptor desc = buildreg.find(sBuildToolId);
				    if (desc != null)
				    {
					    ArrayList alExclusive = desc.getExclusiveTools();
					    
					    int ialExclusiveSize = alExclusive.size();
					    for (int j = 0; j < ialExclusiveSize; j++)
					    {
				    	    // A listed tool that another listed tool declares exclusive fails the
				    	    // check. The exclusive tool is named first in the message.
				    	    if (alBuildTools.contains(alExclusive.get(j)) == true)
			        	    {
			        		    sMessage = Messages.getFormattedString(
                                    "TargetApplicationTypeDescriptor.{0}_buildtool_has_to_be_exclusive_with_the_tool_{1}_12",new Object[] {getBuildToolName((String) alExclusive.get(j)), getBuildToolName(sBuildToolId)});  //$NON-NLS-1$
  			                 return sMessage;			    			
			    	        }			    	
					    }
				    }
			    }
			}
			
			//Validation for the necessary tools
		    for (int i = 0; i < ialBuildToolsSize; i++)
		    {
			    //Get the tool id
			    String sBuildToolId = (String) alBuildTools.get(i);
			
			    //Find the build tool
			    if (buildreg != null)
			    {
				    IBuildToolDescriptor desc = buildreg.find(sBuildToolId);
				    if (desc != null)
				    {
					    ArrayList alNecessary = desc.getNecessaryTools();
					
					    // Every necessary tool of each listed tool must also be in the list. An
					    // empty necessary list always passes.
					    if (alBuildTools.containsAll(alNecessary) == false)
					    {
					        //Error message
					    	sMessage = Messages.getFormattedString(
                                "TargetApplicationTypeDescriptor.{0}_should_have_the_following_necessary_build_tools__{1}_13",new Object[]{getBuildToolName(sBuildToolId),getBuildToolNames(alNecessary)});  //$NON-NLS-1$
			  				return sMessage;
					    }
				    }
			    }
		    }
		}
		
		//Validation for "*" (wildcard-asterisk) is always at the beginning or at the end of buildtool list
		for (int i = 0; i < ialBuildToolsSize; i++)
		{
			//Get the tool id
			String sBuildToolId = (String) alBuildTools.get(i);
			
			//Find the build tool
		    if (buildreg != null)
		    {
			    IBuildToolDescriptor desc = buildreg.find(sBuildToolId);
			    if (desc != null)
			    {
				    ArrayList alPre = desc.getPreTools();
				    ArrayList alPost = desc.getPostTools();
				    
				    // Views of the tools before and after position i. For the list [a, b, c] and i
				    // = 1, the views are [a] and [c].
				    List alPreList = alBuildTools.subList(0,i);
				    List alPostList = alBuildTools.subList(i+1,ialBuildToolsSize);
				    
				    int ialPre = alPre.size();
				    for (int j=0;j< ialPre; j++)
				    {
					    String sPre = (String) alPre.get(j);
					    // A "*" pre tool means every other tool runs before this one, so nothing
					    // may follow it in the list.
					    if (sPre.equals("*"))
					    {
					    	//* always should be at the end of buildtool list
					    	int iPostListCount = alPostList.size();
					    	if (iPostListCount > 0)
					    	{
					    		sMessage = Messages.getFormattedString("TargetApplicationTypeDescriptor.{0}_should_be_the_last_tool__20",getBuildToolName(sBuildToolId));  //$NON-NLS-1$
				  			return sMessage;			    			
					    	}
					    }
			    
				    }
				    
				    int ialPost = alPost.size();
				    for (int j=0;j< ialPost; j++)
				    {
					    String sPost = (String) alPost.get(j);			        
					    // A "*" post tool means every other tool runs after this one, so nothing
					    // may precede it in the list.
					    if (sPost.equals("*"))
					    {
					    	//* always should be at the beginning of buildtool list
					    	int iPreListCount = alPreList.size();
					    	if (iPreListCount > 0)
					    	{
					    		sMessage = Messages.getFormattedString("TargetApplicationTypeDescriptor.{0}_should_be_the_first_tool_23",getBuildToolName(sBuildToolId));  //$NON-NLS-1$
				  			return sMessage;			    			
					    	}
					    }			    
				    }
				    
			    }
		    }
		}		
				
		// Validation for the position of the compiler in the Build Tool list
		for (int i = 0; i < ialBuildToolsSize; i++)
		{
			//Get the tool id
			String sBuildToolId = (String) alBuildTools.get(i);
			
			//Find the build tool
		    if (buildreg != null)
		    {
			    IBuildToolDescriptor desc = buildreg.find(sBuildToolId);
			    if (desc != null)
			    {
			    	String sBuildToolType = desc.getToolType();
			    	// Only the first compiler-type tool is checked, because the loop breaks after
			    	// it.
			    	if (sBuildToolType.equalsIgnoreCase(COMPILER_TOOL))
			    	{
			    		//Validations for Compiler
			    		for (int j = 0; j < i; j++)
			    		{
			    			String sPreToolId = (String) alBuildTools.get(j);
			    			IBuildToolDescriptor predesc = buildreg.find(sPreToolId);
			    			if (predesc != null)
			    			{
			    			    String sType = predesc.getToolType();
			    			    if ((sType != null) && 
			    			    	(sType.equalsIgnoreCase(POST_COMPILER_TOOL)))
			    			    {
			    			    	//Build tool of tool type Post compile 
			    			    	//should appear after the compiler
			    			    	sMessage = Messages.getFormattedString(
                                    "TargetApplicationTypeDescriptor._{0}_should_appear_after_the_tool_{1}_24",new Object[] {getBuildToolName(sPreToolId), getBuildToolName(sBuildToolId)});  //$NON-NLS-1$																								
			    			    	return sMessage;			    			
			    			    }
			    			}
			    		}
			    		
			    		// Any pre-compiler placed after the compiler is reported, with the
			    		// pre-compiler named first in the message.
			    		for (int k = i+1; k < ialBuildToolsSize; k++)
			    		{			 	   
			    			String sPostToolId = (String) alBuildTools.get(k);
			            
			    			IBuildToolDescriptor postdesc = buildreg.find(sPostToolId);
			    			if (postdesc != null)
			    			{
			    			    String sType = postdesc.getToolType();			        			    			    
			    			    if ((sType != null) && 
			    			    	(sType.equalsIgnoreCase(PRE_COMPILER_TOOL)))
			    			    {
			    			    	//Build tool of tool type Pre compile 
			    			    	//should appear before the compiler 
			    			    	sMessage = Messages.getFormattedString("TargetApplicationTypeDescriptor.{0}_should_appear_before_the_tool_{1}_21",new Object[] {getBuildToolName(sPostToolId), getBuildToolName(sBuildToolId)});  //$NON-NLS-1$
			    			    	return sMessage;			    			
			    			    }
			    			}			           
			    		}
			    		
			    		break;
			    	}
			    }
		    }			    
		}
			    
		//Validation for Prebefore/Postafter/Prewith/Postwith attributes of the build tool
		for (int i = 0; i < ialBuildToolsSize; i++)
		{
			//Get the tool id
			String sBuildToolId = (String) alBuildTools.get(i);
			
			//Find the build tool
		    if (buildreg != null)
		    {
		    	IBuildToolDescriptor desc = buildreg.find(sBuildToolId);
			    if (desc != null)
			    {
				    ArrayList alPre = desc.getPreTools();
				    ArrayList alPost = desc.getPostTools();
				    
				    List alPreList = alBuildTools.subList(0,i);
				    List alPostList = alBuildTools.subList(i+1,ialBuildToolsSize);
				    
				    int ialPre = alPre.size();
				    for (int j=0;j< ialPre; j++)
				    {					    					    
				    	//Prebefore/Prewith/Postafter Validation
				    	//Build tool should not appear in the list of post build 
				    	//tools
				    	if (alPostList.contains(alPre.get(j)) == true)
				    	{
				    		sMessage = Messages.getFormattedString("TargetApplicationTypeDescriptor.{0}_should_appear_before_the_tool_{1}_21",new Object[] {getBuildToolName((String) alPre.get(j)), getBuildToolName(sBuildToolId)});  //$NON-NLS-1$
				  			return sMessage;			    			
				    	} 				    	
				    	
				    }
				    
				    int ialPost = alPost.size();
				    for (int j=0;j< ialPost; j++)
				    {					    			        
				    	//Postbefore/Postwith/Preafter Validation
			        	//Build tool should not appear in the list of pre build 
			        	//tools
				    	if(alPreList.contains(alPost.get(j)) == true)
				    	{
				    		sMessage = Messages.getFormattedString("TargetApplicationTypeDescriptor._{0}_should_appear_after_the_tool_{1}_24",new Object[] {getBuildToolName((String) alPost.get(j)), getBuildToolName(sBuildToolId)});  //$NON-NLS-1$
				  			return sMessage;			    			
				    	}			    				        	
				    	
				    }
			    }
		    }
		}
		
		return sMessage;
		
	}	
	
	/*
	 * Test for the validity of the build tool dependency rules
	 */
	private void validateBuildToolDependencyRule() throws CoreException
	{
		// The combined list keeps the order pre-compilers, compiler, post-compilers, and that
		// order is what the position rules check.
		ArrayList alBuildTools = new ArrayList();
		
		//Load all build tools into one list
		if (falPreBuildToolIds != null)
		{
			alBuildTools.addAll(falPreBuildToolIds);
		}
		if (fsCompilerBuildToolId != null)
		{
			alBuildTools.add(fsCompilerBuildToolId);
		}
		if (falPostBuildToolIds != null)
		{
			alBuildTools.addAll(falPostBuildToolIds);			
		}		
		
		String sMsg = validateBuildToolDependencyRule(alBuildTools,false);
		
		// A non-empty message means a rule was broken. The message text itself becomes the status
		// message.
		if (sMsg.length() > 0)
		{
			throw  new CoreException(new Status(
					IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0,
					sMsg,null));	//$NON-NLS-1$
		}
	}
	
	/*
	 * Returns whether the current contribution is valid or not
	 */
	public boolean isContributionValid()
	{
		// False once any check that sets the flag has failed.
		return fbValidContribution;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getDescription()
	 */
	public String getDescription() {		
		return fsDescription;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getProjectTypes()
	 */
	public ArrayList getProjectTypes() {
		return falPojectType;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getCompilerTool()
	 */
	public String getCompilerTool() {		
		return fsCompilerBuildToolId;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getPostCompilerTools()
	 */
	public ArrayList getPostCompilerTools() {
		return falPostBuildToolIds;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getPreCompilerTools()
	 */
	public ArrayList getPreCompilerTools() {
		// Returns the internal list itself, so changes made by a caller alter this descriptor.
		return falPreBuildToolIds;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor#getNecessaryBuildTools()
	 */
	public ArrayList getNecessaryBuildTools() {
		// Ids here are untrimmed and may include tools the registry does not know.
		return falNecessaryBuildTools;
	}		
}
